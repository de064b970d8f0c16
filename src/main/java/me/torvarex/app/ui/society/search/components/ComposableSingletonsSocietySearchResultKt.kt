package me.torvarex.app.ui.society.search.components
