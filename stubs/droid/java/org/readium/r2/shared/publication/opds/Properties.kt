// Stand-in for Readium's OPDS extension `images` (org.readium.r2.shared.publication.opds), written
// from the app's callers.
package org.readium.r2.shared.publication.opds

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

/**
 * The publication's cover images.
 */
val Publication.images: List<Link> get() = coverImages
