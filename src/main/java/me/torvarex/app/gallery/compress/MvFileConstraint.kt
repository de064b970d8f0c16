/*
 * Compressor constraint that moves an image to destFile unless its absolute path already contains
 * "mediaCompress"; satisfy returns destFile after a successful move and throws IOException
 * otherwise.
 */
package me.torvarex.app.gallery.compress

import com.blankj.utilcode.util.FileUtils
import id.zelory.compressor.constraint.Constraint
import java.io.File
import java.io.IOException

class MvFileConstraint(private val destFile: File) : Constraint {
    override fun isSatisfied(imageFile: File): Boolean =
        imageFile.absolutePath.contains("mediaCompress")

    override fun satisfy(imageFile: File): File {
        return if (FileUtils.move(imageFile, destFile)) {
            destFile
        } else {
            throw IOException("Unable to move ${imageFile.absolutePath} to ${destFile.absolutePath}")
        }
    }
}
