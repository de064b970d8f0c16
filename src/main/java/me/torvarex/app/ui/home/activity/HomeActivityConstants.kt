package me.torvarex.app.ui.home.activity

// 免费专属NFT编号
private const val DEFAULT_FREE_NFT_CODE = "NG-KT00000000"


// 退出时间，毫秒
internal const val EXIT_INTERVAL = 2000L
