/*
 * Carries one news entry with its tags and related book objects, flattening it into an Android
 * Parcel and rebuilding it from one in the same field order.
 */
package ru.elretix.droid.shared.entity

import android.os.Parcel
import android.os.Parcelable

data class NewsPresentation(val id: Int,
                            val title: String,
                            val text: String,
                            val tags: List<NewsTag>,
                            val likes_count: Int,
                            val image: String,
                            val objects: List<BookItemNetwork>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(id)
            writeString(title)
            writeString(text)
            // Each list is written as its count followed by its elements, so the reader knows how
            // many nested entries to take before the next plain field.
            writeInt(tags.size)
            tags.forEach { it.writeToParcel(this, flags) }
            writeInt(likes_count)
            writeString(image)
            writeInt(objects.size)
            objects.forEach { it.writeToParcel(this, flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsPresentation> = object : Parcelable.Creator<NewsPresentation> {
            // Reads fields in exactly the order writeToParcel wrote them; reordering either side
            // shifts every later value, so likes_count, for example, would be read from tag data.
            override fun createFromParcel(parcel: Parcel): NewsPresentation {
                val id = parcel.readInt()
                // The non-null assertion throws if the parcel holds a null string at this
                // position.
                val title = parcel.readString()!!
                val text = parcel.readString()!!
                val tagsSize = parcel.readInt()
                val tags = ArrayList<NewsTag>(tagsSize)
                repeat(tagsSize) { tags.add(NewsTag.CREATOR.createFromParcel(parcel)) }
                val likes_count = parcel.readInt()
                val image = parcel.readString()!!
                val objectsSize = parcel.readInt()
                val objects = ArrayList<BookItemNetwork>(objectsSize)
                repeat(objectsSize) { objects.add(BookItemNetwork.CREATOR.createFromParcel(parcel)) }
                return NewsPresentation(id, title, text, tags, likes_count, image, objects)
            }

            override fun newArray(size: Int): Array<NewsPresentation?> = arrayOfNulls(size)
        }
    }
}
