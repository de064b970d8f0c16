package me.torvarex.app.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * A MutableState remembered across recompositions; initValue is read only on first composition.
 */
@Composable
fun <T> rememberMutableStateOf(initValue: T): MutableState<T> = remember { mutableStateOf(initValue) }
