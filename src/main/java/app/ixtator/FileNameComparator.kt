/*
 * Orders files by case-insensitive name, giving directory imports a stable order.
 */
package app.ixtator

import java.io.File
import java.util.Locale

class FileNameComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int {
        return o1.name.lowercase(Locale.ROOT).compareTo(o2.name.lowercase(Locale.ROOT))
    }
}
