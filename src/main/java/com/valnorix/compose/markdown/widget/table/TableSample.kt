/*
 * Builds one scrolling screen of four Table examples, each declared the same way: a header block
 * of cells, then a body block of rows of cells. Every cell's content lambda receives a Modifier
 * from Table and passes it straight to its Text, so whatever Table puts in that modifier reaches
 * the text. The examples differ in the Table arguments they set (border, columnWidthWeights,
 * contentPadding, defaultCellAlignment) and in per-cell modifiers and alignments. The preview at
 * the end renders the whole screen inside a MaterialTheme.
 */
package com.valnorix.compose.markdown.widget.table

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.persistentListOf

/**
 * Takes only an outer modifier, which is applied first on the Column, so a caller's modifiers come
 * before the fills, padding and scroll added here.
 */
@Composable
fun TableSample(modifier: Modifier = Modifier) {

    // Padding precedes verticalScroll in the chain, so the 16dp stays fixed around the viewport
    // and does not scroll with the content; inside the scroll the children are measured with
    // unbounded height.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 基础示例
        val cellModifier = Modifier.fillMaxSize()
        Text(
            text = "Basic Table Example",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier
                .padding(bottom = 16.dp)
        )

        // cellModifier is shared by every cell of this table; modifiers are immutable, so the
        // .background call on the first header cell builds a new chain and leaves the shared one
        // unchanged. The two columnWidthWeights values match the two cells declared in the header
        // and in each row.
        Table(
            modifier = Modifier.fillMaxWidth(),
            border = TableBorder.solid(TableBorderMode.ALL, Color.Gray, 1.dp),
            columnWidthWeights = persistentListOf(1f, 2f),
            defaultCellAlignment = Alignment.TopStart
        ) {
            // 表头
            header {
                // The only cell here given two modifiers: the red background is chained onto the
                // shared fill-size modifier and the green one is passed separately, so the two
                // colours mark where Table applies each.
                cell(cellModifier.background(Color.Red), Modifier.background(Color.Green)) { modifier ->
                    Text("名称", modifier = modifier, )
                }
                cell(cellModifier) { modifier ->
                    Text("描述", modifier = modifier, )
                }
            }

            // 表体
            body {
                // Each row declares two cells, the same count as the header and as
                // columnWidthWeights.
                row {
                    // These content lambdas use the implicit it for the modifier Table passes, the
                    // same value the header cells name modifier.
                    cell(cellModifier) {  Text("基础组件", modifier = it, ) }
                    cell(cellModifier) {  Text("Text, Button, Image", modifier = it, ) }
                }
                row {
                    cell(cellModifier) {  Text("布局组件", modifier = it, ) }
                    cell(cellModifier) {  Text("Row, Column, Box", modifier = it, ) }
                }
            }
        }

        // 样式定制示例
        Text(
            text = "Styled Table Example",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier
                .padding(top = 32.dp, bottom = 16.dp)
        )

        // This Table is not given fillMaxWidth, and horizontalScroll lets it grow wider than the
        // Box: with three columns each capped at 170dp, the cells alone can reach 510dp before
        // borders.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopStart,
        ) {
            // Shared base for every cell of this table. In the chains built from it below,
            // padding(12.dp) comes after widthIn, so the 170dp cap includes the padding and leaves
            // at most 146dp (170 minus 2 × 12) inside.
            val defaultCellMaxWidth = Modifier
                .wrapContentSize()
                .widthIn(max = 170.dp)

            // clip and border use the same 8dp rounded shape, so the border follows the clipped
            // corners; contentPadding is zero here, while the later tables pass non-zero values.
            Table(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, Color.Gray, RoundedCornerShape(8.dp)),
                contentPadding = PaddingValues(0.dp),
                defaultCellAlignment = Alignment.Center,
                border = TableBorder.solid(TableBorderMode.ALL, Color.Gray, 1.dp),
            ) {
                // 表头
                header(
                    modifier = Modifier.background(Color.LightGray),
                ) {
                    // Header cells use the same padded, width-capped modifier as the body cells,
                    // and the header block itself gets a light grey background.
                    cell(
                        modifier = defaultCellMaxWidth.padding(12.dp)
                    ) { modifier ->

                        Text("名称", modifier = modifier, )
                    }
                    cell(
                        modifier = defaultCellMaxWidth.padding(12.dp)
                    ) { modifier ->

                        Text("类型", modifier = modifier, )
                    }
                    cell(
                        modifier = defaultCellMaxWidth.padding(12.dp)
                    ) { modifier ->

                        Text("说明", modifier = modifier, )
                    }
                }

                // 表体
                body() {
                    row() {
                        cell(modifier = defaultCellMaxWidth.padding(12.dp)) { modifier ->
                            Text("name", modifier = modifier)
                        }
                        cell(modifier = defaultCellMaxWidth.padding(12.dp)) { modifier ->
                            Text("String", modifier = modifier)
                        }
                        // background comes after padding, so the green tint fills only the area
                        // inside the 12dp padding, not the whole modifier area.
                        cell(
                            modifier = defaultCellMaxWidth.padding(12.dp)
                                .background(Color.Green.copy(alpha = 0.2f))
                        ) { modifier ->
                            Text("组件名称", modifier = modifier)
                        }
                    }
                    // Only this row gets a row-level modifier, a faint grey background, which
                    // shades the second row differently from the first.
                    row(
                        modifier = Modifier.background(Color.Gray.copy(alpha = 0.1f))
                    ) {
                        cell(modifier = defaultCellMaxWidth.padding(12.dp)) { modifier ->
                            Text("modifier", modifier = modifier)
                        }
                        cell(modifier = defaultCellMaxWidth.padding(12.dp)) { modifier ->
                            Text("Modifier", modifier = modifier)
                        }
                        // The same inside-the-padding tint as the first row's third cell, so the
                        // third column is marked in both rows.
                        cell(
                            modifier = defaultCellMaxWidth.padding(12.dp)
                                .background(Color.Green.copy(alpha = 0.2f))
                        ) { modifier ->
                            Text("修饰符", modifier = modifier)
                        }
                    }
                }
            }
        }

        // 无边框示例
        Text(
            text = "Clean Border Style Table",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier
                .padding(top = 32.dp, bottom = 16.dp)
        )

        // No border, modifier or defaultCellAlignment is passed, so this table uses Table's
        // defaults for those; only contentPadding is set, 16dp horizontally and 8dp vertically.
        Table(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        ) {
            header {
                // A zero-width transparent border on this one header cell; the other two header
                // cells pass no modifier.
                cell(
                    modifier = Modifier.border(0.dp, Color.Transparent)
                ) {
                    Text("商品", modifier = it, )

                }

                cell {
                    Text("数量", modifier = it,)
                }

                cell {
                    Text("价格", modifier = it, )
                }
            }
            body {
                row {
                    cell {
                        Text("苹果", modifier = it)
                    }

                    // Here background precedes padding, the reverse of the styled table's order,
                    // so the red tint covers the full modifier area and the 4dp padding falls
                    // inside it.
                    cell(
                        modifier = Modifier
                            .background(Color.Red.copy(alpha = 0.1f))
                            .padding(4.dp)
                    ) {
                        Text("5", modifier = it,)
                    }

                    cell {
                        Text("¥10.00", modifier = it)
                    }

                }
                row {
                    cell {
                        Text("香蕉", modifier = it)
                    }

                    // Same background-then-padding order as the cell above, with a yellow tint.
                    cell(
                        modifier = Modifier
                            .background(Color.Yellow.copy(alpha = 0.2f))
                            .padding(4.dp)
                    ) {
                        Text("3", modifier = it)
                    }

                    cell {
                        Text("¥5.50", modifier = it)
                    }
                }
                row {
                    cell {
                        Text("橙子", modifier = it)
                    }

                    // Passes the padding and the green background as two separate positional
                    // modifiers rather than one chain, as the first header cell of the basic table
                    // does.
                    cell(
                        Modifier.padding(4.dp),
                        Modifier.background(Color.Green.copy(alpha = 0.1f))
                    ) {
                        Text("4", modifier = it,)
                    }

                    cell {
                        Text("¥8.00", modifier = it)
                    }
                }
            }
        }

        Text(
            text = "Clean Border Style Table",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier
                .padding(top = 32.dp, bottom = 16.dp)
        )

        // The outer border comes from the modifier alone, with 16dp contentPadding on every side;
        // only the header cells set a background.
        Table(
            modifier = Modifier.border(1.dp, Color.Gray),
            contentPadding = PaddingValues(16.dp)
        ) {
            header {
                // Each cell passes its own alignment, and the nine cells across the header and two
                // body rows cover every pairing of Top, Center and Bottom with Start, Center and
                // End, one per cell.
                cell(
                    modifier = Modifier.background(Color.Blue.copy(alpha = 0.1f)),
                    alignment = Alignment.TopStart
                ) {
                    Text("Top Start", modifier = it, )
                }

                cell(
                    alignment = Alignment.TopCenter,
                    modifier = Modifier.background(Color.Blue.copy(alpha = 0.1f))
                ) {
                    Text("Top Center", modifier = it)
                }

                cell(
                    alignment = Alignment.TopEnd,
                    modifier = Modifier.background(Color.Blue.copy(alpha = 0.1f))
                ) {
                    Text("Top End", modifier = it, )
                }
            }
            body {
                row {
                    // Body cells pass a bare Modifier, so only their alignment differs from cell
                    // to cell.
                    cell(
                        alignment = Alignment.CenterStart,
                        modifier = Modifier
                    ) {
                        Text("Center Start", modifier = it)
                    }

                    cell(
                        alignment = Alignment.Center,
                        modifier = Modifier
                    ) {
                        Text("Center", modifier = it, )
                    }

                    cell(
                        alignment = Alignment.CenterEnd,
                        modifier = Modifier
                    ) {
                        Text("Center End", modifier = it, )
                    }

                }

                // The last row completes the grid with the three Bottom alignments.
                row {
                    cell(
                        alignment = Alignment.BottomStart,
                        modifier = Modifier
                    ) {
                        Text("Bottom Start", modifier = it)
                    }

                    cell(
                        alignment = Alignment.BottomCenter,
                        modifier = Modifier
                    ) {
                        Text("Bottom Center", modifier = it, )
                    }

                    cell(
                        alignment = Alignment.BottomEnd,
                        modifier = Modifier
                    ) {
                        Text("Bottom End", modifier = it)
                    }

                }

            }
        }

    }
}

/**
 * Renders TableSample inside MaterialTheme so the headlineSmall styles read from
 * MaterialTheme.typography come from a theme in the preview.
 */
@Preview
@Composable
private fun TableSamplePreview() {
    MaterialTheme {
        TableSample()
    }
}
