/*
 * Marks the app's generated Glide API configuration, with default options.
 */
package ru.elretix.droid

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {

}
