// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): a chat group.
package com.hyphenate.chat

class EMGroup(val groupId: String, val groupName: String)
