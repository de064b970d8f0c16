package me.torvarex.app.ui.dialog

import androidx.compose.runtime.snapshots.SnapshotStateList

// Selects the type at index and clears the selection of all the others
internal fun SelectTypeAction(typeList: SnapshotStateList<AiGenerateTypeBean>, index: Int): () -> Unit =
    {
        typeList.forEachIndexed { i, item ->
            typeList[i] = item.copy(isSelect = i == index)
        }
    }
