/*
 * Web page details attached to a note; buildNoteValues serializes it into the web_notes column,
 * using the field names given by @SerializedName.
 */
package com.coloros.accessibilityassistant.aikit.common.flavors.notes

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WebNotesBean(

    @SerializedName("cardBeginPage")
    var cardBeginPage: Boolean = false,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("url")
    var url: String? = null,

    @SerializedName("iconUrl")
    var iconUrl: String? = null,

    //来源包名
    @SerializedName("packageName")
    var packageName: String? = null
)
