/*
 * Supplies an ImageRepository built over ImageRemoteDataSource through
 * ImageRepository.getInstance.
 */
package com.mitefen.android.image

class Injection {
    companion object {
        fun provideImageRepository(): ImageRepository {
            return ImageRepository.getInstance(
                ImageRemoteDataSource
            )
        }
    }
}
