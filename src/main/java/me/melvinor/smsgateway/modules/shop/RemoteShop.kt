package me.melvinor.smsgateway.modules.shop

/** Shop summary together with its orders. */
data class RemoteShop(
    val summary: ShopSummary,
    val orders: List<ShopOrder>,
)
