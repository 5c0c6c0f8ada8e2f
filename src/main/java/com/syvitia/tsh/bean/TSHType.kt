package com.syvitia.tsh.bean

/**
 * The page a TSH panel opens on.
 */
enum class TSHType {
    TICKETS,
    LIST,
    REPAYMENT
}
