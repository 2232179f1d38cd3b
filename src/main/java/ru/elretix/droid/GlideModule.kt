package ru.elretix.droid

import com.bumptech.glide.module.AppGlideModule

/**
 * The empty body keeps Glide's default configuration.
 */
@ru.elretix.droid.GlideModule
class GlideModule : AppGlideModule() {

}
