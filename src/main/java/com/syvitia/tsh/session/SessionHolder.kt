package com.syvitia.tsh.session

import com.syvitia.tsh.upload.UploadFileService
import java.util.Collections

/**
 * State shared by the panels of one session.
 */
object SessionHolder {
    // ticket data cached by the pages; emptied before each panel opens
    val ticketCache: MutableMap<String, String> = Collections.synchronizedMap(HashMap())

    // the uploads in flight (uploads finish on other threads)
    private val chatList: MutableList<UploadFileService> = Collections.synchronizedList(ArrayList())

    fun getChatList(): MutableList<UploadFileService> = chatList
}
