package me.torvarex.app.ui.dialog

import androidx.compose.runtime.snapshots.SnapshotStateList

// Selects the style at index and clears the selection of all the others
internal fun SelectStyleAction(styleList: SnapshotStateList<AiGenerateTypeBean>, index: Int): () -> Unit =
    {
        styleList.forEachIndexed { i, item ->
            styleList[i] = item.copy(isSelect = i == index)
        }
    }
