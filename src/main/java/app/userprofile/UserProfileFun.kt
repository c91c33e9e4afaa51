/*
 * Maps one entry of the profile list from JSON through SerializedName, with every field defaulting
 * to an empty string. Equality and hash cover all four fields. description is the only var, so
 * changing it after the entry is placed in a hash-based set or map changes its hash.
 */
package app.userprofile

import com.google.gson.annotations.SerializedName

class UserProfileFun {
    @SerializedName("id")
    val id: String = ""

    @SerializedName("images")
    val images: String = ""

    @SerializedName("name")
    val name: String = ""

    @SerializedName("description")
    var description: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserProfileFun) return false

        if (id != other.id) return false
        if (images != other.images) return false
        if (name != other.name) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserProfileFun(id=$id, images=$images, name=$name, description=$description)"
    }

}
