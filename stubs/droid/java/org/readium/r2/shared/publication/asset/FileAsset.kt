// Stand-in for Readium's FileAsset (org.readium.r2.shared.publication.asset): a publication file on
// disk, handed to Streamer.open.
package org.readium.r2.shared.publication.asset

import java.io.File

/**
 * Readium's FileAsset also takes an optional media type; here only the file is kept.
 */
class FileAsset(val file: File)
