/*
 * Renders bullet lists with the generic ListRenderer behaviour, unchanged.
 */
package com.valnorix.compose.markdown.core.renders

import com.vladsch.flexmark.ast.BulletList

class BulletListRenderer : ListRenderer<BulletList>()
