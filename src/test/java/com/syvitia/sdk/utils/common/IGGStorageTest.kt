/*
 * Checks that IGGStorage derives each IGGIDC value's upload URL, in declaration order, and that
 * family FP on the shared configuration moves TW to the family domain.
 */
package com.syvitia.sdk.utils.common

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.IGGSDKConstant.IGGFamily
import com.syvitia.sdk.IGGSDKConstant.IGGIDC
import org.junit.Assert.assertEquals
import org.junit.Test

class IGGStorageTest {
    @Test
    fun apiUrlPerIdcAndTwForFp() {
        assertEquals(listOf("snd-storage.service", "tw-storage.service", "sg-storage.service", "eu-storage.service")
            .map { "https://$it.example/upload" }, IGGIDC.values().map { IGGStorage(it).getAPIURL("upload") })
        val conf = IGGConfigurationManager.sharedInstance().configuration()
        conf.family = IGGFamily.FP
        try {
            assertEquals("https://tw-storage.family.example/upload", IGGStorage(IGGIDC.TW).getAPIURL("upload"))
        } finally {
            // Restored in finally, since later tests share this configuration.
            conf.family = null
        }
    }
}
