/*
 * Holds the full detail of one recipe as parsed from JSON by Gson, passed between Android
 * components as a Parcelable, and stored in the app database. Serving scaling works through
 * `servings`, `servingMultiplier` and `scaledIngredients`. `scale` derives the multiplier and
 * fills the scaled list, and `recipeIngredients` loads ingredients from the database first if
 * needed and then scales them. Videos and images are read from the database on first access and
 * cached in fields. `updateOrCreate` merges an incoming recipe into the stored row and saves it,
 * along with its poster, nutrition info, videos and ingredients. The Parcel constructor must read
 * fields in exactly the order `writeToParcel` writes them.
 */
package com.mitefen.android.recipe.model.api

import android.os.Parcel
import android.os.Parcelable

import com.mitefen.android.application.AppDatabase
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.myrecipes.model.database.DatabaseQuery
import com.mitefen.android.social.UserSnapshot
import com.mitefen.android.util.logging.ServerLog
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Objects

import org.joda.time.DateTime

class RecipeDetail : RecipeInfo {
    /**
     * Marks the object as holding full detail. By contrast, the id, snapshot and summary
     * constructors all leave `isDownloaded` false.
     */
    constructor() : super() {
        isDownloaded = true
    }

    /**
     * The cast picks the `RecipeSnapshot` overload rather than this constructor again. That
     * overload sets the id, title and hero photo and leaves `isDownloaded` false, and the summary
     * fields are copied afterwards.
     */
    constructor(summaryVersion: RecipeInfo) : this(summaryVersion as RecipeSnapshot) {
        reviewCount = summaryVersion.reviewCount
        poster = summaryVersion.poster
        isPrivate = summaryVersion.isPrivate
        hasVideos = summaryVersion.hasVideos
        starRating = summaryVersion.starRating
        webURL = summaryVersion.webURL
        totalTries = summaryVersion.totalTries
    }

    /**
     * Built once, on first access, so later changes to category, cuisine or ingredients are not
     * reflected. Null values become empty strings, and `collectionId` 0 becomes "0".
     */
    override val customAdTargeting: Map<String, String> by lazy {
        val map = HashMap<String, String>()
        map["category"] = category ?: ""
        map["subcategory"] = subcategory ?: ""
        map["cuisine"] = cuisine ?: ""
        map["collectionID"] = collectionId.toString()
        map["collection"] = collection ?: ""
        map["ingredients"] = ingredientAdString ?: ""
        map
    }

    /**
     * This variable stores what is shown in the dialog edit view.
     */
    var servingsForDialog: Double? = null
        get() = field

    var isVideoLoaded: Boolean = false

    /**
     * Dropping `scaledIngredients` makes the next `recipeIngredients` call rebuild the list at the
     * original size. Nothing changes when the multiplier is already 1.
     */
    fun returnToOriginalServingSize() {
        if (servingMultiplier != 1.0) {
            scaledIngredients = null
            servingMultiplier = 1.0
        }
    }

    /**
     * Call this to set the servings for dialog and to derive the multiplier we
     * will use to scale the serving sizes.
     *
     * @param servingsForDialog new number of servings for this recipe after scaling
     */
    fun scale(servingsForDialog: Double) {
        // With no ingredients, the multiplier and scaled list are left untouched, so
        // `recipeIngredients` then returns whatever `scaledIngredients` already held.
        if (ingredients == null) {
            return
        }

        // This is the count currently displayed, which is `servings` times the current multiplier.
        val originalServingsForDialog = recipeServings

        // Skips rebuilding when the target equals the displayed count and the scaled list is
        // complete. For example, with `servings` 4 and multiplier 1.5 the displayed count is 6, so
        // `scale(6)` returns at once.
        if (originalServingsForDialog == servingsForDialog && scaledIngredients != null &&
                scaledIngredients!!.size == ingredients!!.size) {
            return
        }

        // The existing list is cleared and refilled in place, so anyone holding a reference to it
        // sees the new contents.
        if (scaledIngredients != null) {
            scaledIngredients!!.clear()
        } else {
            scaledIngredients = ArrayList()
        }

        // A zero yield is stored as 1 so the division below cannot divide by zero. This changes
        // the `servings` field itself.
        if (servings == 0.0) {
            servings = 1.0
        }

        // The target divided by the base yield. For example, `servings` 4 and a target of 6 give a
        // multiplier of 1.5.
        servingMultiplier = servingsForDialog / servings
        this.servingsForDialog = servingsForDialog

        // NaN arises only when the target or `servings` is NaN. Falling back to 1 keeps the
        // original amounts.
        if (servingMultiplier.isNaN()) {
            servingMultiplier = 1.0
        }

        // At multiplier 1 the scaled list holds the same `Ingredient` objects as `ingredients`,
        // not copies.
        if (servingMultiplier == 1.0) {
            scaledIngredients!!.addAll(ingredients!!)
        } else {
            for (ingredient in ingredients!!) {
                scaledIngredients!!.add(ingredient.getScaledIngredient(servingMultiplier))
            }
        }
    }

    /**
     * Set as a side effect whenever `videosAndPrimaryVideoFromDatabase` finds a primary video.
     */
    var primaryVideo: RecipeVideo? = null

    /**
     * Each read runs the full lookup below, which can query the database when `videos` is null.
     */
    val video: RecipeVideo?
        get() = videosAndPrimaryVideoFromDatabase

    /**
     * Filled by `updateOrCreate` from `checkIfHasVideos`, and copied into `hasVideos` when a
     * downloaded record updates a stored one.
     */
    var recipeDetailsHasVideos: Boolean = false

    // Cached image of the primary video
    private var videoImage: Image? = null

    /**
     * Returns the first video flagged primary, or null. When no videos are held it loads them by
     * recipe id. A null or empty result leaves `videos` null, so the next access queries the
     * database again.
     */
    val videosAndPrimaryVideoFromDatabase: RecipeVideo?
        get() {
            // if the videos were already set, use those to find the primary video
            if (videos != null) {
                for (video in videos!!) {
                    if (video.isPrimary) {
                        this.primaryVideo = video
                        return video
                    }
                }
            } else {
                // otherwise load all recipe videos from the database and find the primary one
                val appDatabase = Objects.requireNonNull<AppDatabase>(MiteFenApplication.INSTANCE.appDatabase)

                // The safe call yields null when the DAO is unavailable, which is treated the same
                // as no videos.
                val recipeVideos = appDatabase.recipeVideoDao()?.getRecipeVideosByRecipeId(this.id)
                if (recipeVideos != null && !recipeVideos.isEmpty()) {
                    this.videos = ArrayList(recipeVideos)
                }

                if (videos == null) {
                    return null
                }

                for (video in videos!!) {
                    if (video.isPrimary) {
                        this.primaryVideo = video
                        return video
                    }
                }
            }
            return null
        }

    /**
     * With no primary video, this looks up a single video row by recipe id and wraps it in an
     * `Image`, without caching the result. Otherwise the image built from the primary video is
     * cached in `videoImage` and reused on later calls.
     */
    fun getVideoImage(): Image? {
        if (video == null) {
            val appDatabase = MiteFenApplication.INSTANCE.appDatabase
            var video: RecipeVideo? = appDatabase?.recipeVideoDao()?.getRecipeVideoByRecipeId(this.id)
            var videoImage: Image? = null
            if (video != null) {
                video = MiteFenApplication.INSTANCE.appDatabase?.recipeVideoDao()?.getRecipeVideoByRecipeId(this.id)
                videoImage = Image(video!!)
            }
            return videoImage
        }
        if (videoImage == null) {
            videoImage = Image(video!!)
        }
        return videoImage
    }

    /**
     * For example, `servings` 4 with multiplier 0.5 gives 2.
     */
    val recipeServings: Double
        get() = servings * servingMultiplier


    /**
     * The unscaled list. `scaledIngredients` is derived from it by `scale`.
     */
    @Expose
    @SerializedName("Ingredients")
    var ingredients: ArrayList<Ingredient>? = null

    // db/android only
    var scaledIngredients: ArrayList<Ingredient>? = null

    /**
     * Loads ingredients from the database if none are held, then scales to the displayed count
     * when the scaled list is missing or empty. A zero yield counts as 1 here, which matches what
     * `scale` stores. For example, `servings` 0 and multiplier 2 give a target of 2, and `scale`
     * then sets `servings` to 1 and the multiplier to 2. The result is null if no ingredients
     * could be found.
     */
    val recipeIngredients: ArrayList<Ingredient>?
        get() {
            // Reading this property runs its getter purely for the database load it performs.
            ingredientsFromDatabase

            if (scaledIngredients != null) {
                if (scaledIngredients!!.isEmpty()) scale((if (servings == 0.0) 1.0 else servings) * servingMultiplier)
            } else {
                scale((if (servings == 0.0) 1.0 else servings) * servingMultiplier)
            }
            return scaledIngredients
        }

    /**
     * A `Unit` property used only for its side effect. It does nothing when ingredients are
     * already present and non-empty, and replaces them only with a non-empty database result. It
     * throws if the app database is null.
     */
    val ingredientsFromDatabase: Unit
        get() {
            if (ingredients != null && !ingredients!!.isEmpty()) {
                return
            }

            val ingredients = MiteFenApplication.INSTANCE.appDatabase!!.ingredientDao().getIngredientsByRecipeId(this.id)
            if (ingredients != null && !ingredients.isEmpty()) {
                this.ingredients = ArrayList(ingredients)
            }
        }

    /**
     * Joins ingredient names with commas, preferring the `ingredientInfo` name; for example,
     * "flour,sugar". A null name is appended as the text "null" by `StringBuilder`. The result is
     * empty for an empty list and null when there are no ingredients.
     */
    val ingredientAdString: String?
        get() {
            if (ingredients == null) {
                return null
            }

            val builder = StringBuilder()
            for (ingredient in ingredients!!) {
                var name: String? = ingredient.name
                val ingredientInfo = ingredient.ingredientInfo
                if (ingredientInfo != null) {
                    name = ingredientInfo.name
                }
                if (builder.length > 0) {
                    builder.append(",")
                }
                builder.append(name)
            }
            return builder.toString()
        }

    @Expose
    @SerializedName("Instructions")
    @JvmField var instructions: String? = null

    /**
     * Null means the images have not been loaded yet. `getRecipeImages` fills it.
     */
    var images: MutableList<Image>? = null

    // db/android only
    var mainImage: Image? = null

    /**
     * Falls back to an `Image` built from the recipe itself and keeps it in `mainImage`, so later
     * calls return the same object.
     */
    val recipeMainImage: Image
        get() {
            if (mainImage == null) {
                mainImage = Image(this)
            }
            return mainImage!!
        }

    // db/android only
    @JvmField var imagesDownloaded: Boolean = false
    // db/android only
    @JvmField var lastViewedDate: DateTime? = null

    // db/android only
    var lastCompletedImagePage: Int = 0

    /**
     * Returns the cached list, or loads and sorts images from the database. Any
     * `NullPointerException` here is caught, including a null database, or `sortImages` meeting a
     * null list when the DAO is missing. In that case a new empty list is returned and not stored,
     * so `images` stays null.
     */
    fun getRecipeImages(): List<Image>? {
        if (images != null) {
            return images
        }

        try {
            val appDatabase = Objects.requireNonNull<AppDatabase>(MiteFenApplication.INSTANCE.appDatabase)

            images = appDatabase.imageDao()?.getImagesByRecipe(this.id)
            sortImages()
        } catch (e: NullPointerException) {
            return ArrayList()
        }

        return images
    }

    // Reloads the images from the database and sorts them
    fun reloadImages() {
        images = null
        getRecipeImages()
    }

    /**
     * Sorts by `Image`'s natural order, then takes the first image that is flagged primary, or
     * whose URL matches `heroPhotoUrl` ignoring case, as `mainImage`. If none matches but a
     * `mainImage` already exists, it is logged and inserted at index 0 so it still shows first.
     * Requires `images` to be non-null.
     */
    fun sortImages() {
        if (images != null) {
            images!!.sort()
        }

        var match = false
        for (image in images!!) {
            // we check both the primary flag and the url vs hero photo url
            if (image.isPrimary || image.url.equals(heroPhotoUrl, ignoreCase = true)) {
                match = true
                mainImage = image
                break
            }
        }
        if (!match && mainImage != null) {
            // if we have one in "mainImage" add it into the set as an valid "image"
            ServerLog.error("RecipeDetail",
                    "Failed to find a primary image in the list of images for recipeId: " + id + " that has a hero photo present at: " + heroPhotoUrl + ". Don't panic. This error is not customer facing as there are protections in place in the code to fallback.")
            images!!.add(0, mainImage!!)
        }

    }

    /**
     * Keeps the caller's list itself, so that list is sorted and may have `mainImage` inserted
     * into it.
     */
    fun addImages(images: MutableList<Image>) {
        this.images = images
        sortImages()
    }

    // db/android only
    var servingMultiplier: Double = 1.0

    @Expose
    @SerializedName("Cuisine")
    var cuisine: String? = null

    @Expose
    @SerializedName("Category")
    var category: String? = null

    @Expose
    @SerializedName("Subcategory")
    var subcategory: String? = null

    @Expose
    @SerializedName("Microcategory")
    var microcategory: String? = null

    @Expose
    @SerializedName("BookmarkURL")
    @JvmField var bookmarkURL: String? = null

    /**
     * The yield count that scaling divides by. A value of 0 is treated as 1 by `scale`.
     */
    @Expose
    @SerializedName("YieldNumber")
    var servings: Double = 0.toDouble()

    @SerializedName("MaxImageSquare")
    var maxImageSize: Int = 0

    @SerializedName("PrimaryIngredient")
    var primaryIngredient: String? = null

    @SerializedName("MedalCount")
    var medalCount: Int = 0

    @SerializedName("FavoriteCount")
    var favoriteCount: Int = 0


    @Expose
    @SerializedName("YieldUnit")
    @JvmField var servingUnit: String? = null

    @Expose
    @SerializedName("TotalMinutes")
    @JvmField var totalMinutes: Int = 0

    @Expose
    @SerializedName("ActiveMinutes")
    var activeMinutes: Int = 0

    @Expose
    @SerializedName("NutritionInfo")
    @JvmField var nutritionInfo: NutritionInfo? = null

    @SerializedName("CreationDate")
    private var creationDate: DateTime? = null

    @SerializedName("LastModified")
    private var lastModified: DateTime? = null

    @SerializedName("IsRecipeScan")
    var isRecipeScan: Boolean = false

    @SerializedName("MenuCount")
    private var menuCount: Int = 0

    @SerializedName("NotesCount")
    var notesCount: Int = 0

    @SerializedName("AllCategoriesText")
    var allCategoriesText: String? = null


    @Expose
    @SerializedName("IsSponsored")
    var isSponsored: Boolean = false

    @Expose
    @SerializedName("VariantOfRecipeID")
    var variantOfRecipeID: Int = 0

    @Expose
    @SerializedName("CollectionID")
    var collectionId: Int = 0
    @Expose
    @SerializedName("Collection")
    var collection: String? = null

    /**
     * Private, but still copied by `updateOrCreate` in the companion, since the companion can
     * reach private members.
     */
    @SerializedName("ImageSquares")
    private var imageSizes: IntArray? = null

    @Expose
    @SerializedName("Description")
    var description: String? = null

    // db/android only
    @JvmField var isDownloaded: Boolean = false

    /**
     * Null means the videos have not been loaded. `videosAndPrimaryVideoFromDatabase` and
     * `updateOrCreate` read and replace it.
     */
    @Expose
    @SerializedName("Videos")
    private var videos: ArrayList<RecipeVideo>? = null

    /**
     * Requires `title` to be set, because `!!` throws `NullPointerException` on null.
     */
    override fun toString(): String {
        return title!!
    }

    /**
     * Goes through the id constructor, so `isDownloaded` stays false. Only the title and hero
     * photo are copied.
     */
    constructor(snapshotVersion: RecipeSnapshot) : this(snapshotVersion.id) {
        this.title = snapshotVersion.title
        this.heroPhotoUrl = snapshotVersion.heroPhotoUrl
    }

    /**
     * A stub known only by its id. `isDownloaded` false tells `updateOrCreate` not to overwrite
     * stored details with its empty fields.
     */
    constructor(recipeId: Int) : super() {
        id = recipeId
        isDownloaded = false
    }

    /**
     * The base class reads its own fields first, through `super(parcel)`. Every read below must
     * match the type and order of the writes in `writeToParcel`, or later fields will be misread.
     */
    constructor(parcel: Parcel) : super(parcel) {
        cuisine = parcel.readString()
        category = parcel.readString()
        subcategory = parcel.readString()
        microcategory = parcel.readString()
        bookmarkURL = parcel.readString()
        servings = parcel.readDouble()
        maxImageSize = parcel.readInt()
        primaryIngredient = parcel.readString()
        medalCount = parcel.readInt()
        favoriteCount = parcel.readInt()
        ingredients = parcel.createTypedArrayList(Ingredient.CREATOR)
        instructions = parcel.readString()
        servingUnit = parcel.readString()
        totalMinutes = parcel.readInt()
        activeMinutes = parcel.readInt()
        nutritionInfo = parcel.readParcelable(NutritionInfo::class.java.classLoader)
        // dates are written as long, -1 means no date
        val creationMillis = parcel.readLong()
        creationDate = if (creationMillis != -1L) DateTime(creationMillis) else null
        val lastModifiedMillis = parcel.readLong()
        lastModified = if (lastModifiedMillis != -1L) DateTime(lastModifiedMillis) else null
        // Booleans travel as single bytes. Any nonzero byte reads back as true.
        isRecipeScan = parcel.readByte().toInt() != 0
        menuCount = parcel.readInt()
        notesCount = parcel.readInt()
        allCategoriesText = parcel.readString()
        isSponsored = parcel.readByte().toInt() != 0
        variantOfRecipeID = parcel.readInt()
        collectionId = parcel.readInt()
        collection = parcel.readString()
        // Reads back null if a null array was written.
        imageSizes = parcel.createIntArray()
        description = parcel.readString()
        isDownloaded = parcel.readByte().toInt() != 0
        imagesDownloaded = parcel.readByte().toInt() != 0
        val lastViewedMillis = parcel.readLong()
        lastViewedDate = if (lastViewedMillis != -1L) DateTime(lastViewedMillis) else null
        lastCompletedImagePage = parcel.readInt()
        mainImage = parcel.readParcelable(Image::class.java.classLoader)
        images = parcel.createTypedArrayList(Image.CREATOR)
        servingMultiplier = parcel.readDouble()
        scaledIngredients = parcel.createTypedArrayList(Ingredient.CREATOR)
        videos = parcel.createTypedArrayList(RecipeVideo.CREATOR)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the base class fields first, then this class's fields in the order the Parcel
     * constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(cuisine)
        dest.writeString(category)
        dest.writeString(subcategory)
        dest.writeString(microcategory)
        dest.writeString(bookmarkURL)
        dest.writeDouble(servings)
        dest.writeInt(maxImageSize)
        dest.writeString(primaryIngredient)
        dest.writeInt(medalCount)
        dest.writeInt(favoriteCount)
        dest.writeTypedList(ingredients)
        dest.writeString(instructions)
        dest.writeString(servingUnit)
        dest.writeInt(totalMinutes)
        dest.writeInt(activeMinutes)
        dest.writeParcelable(nutritionInfo, 0)
        //write dates as long
        dest.writeLong(if (creationDate != null) creationDate!!.millis else -1.toLong())
        dest.writeLong(if (lastModified != null) lastModified!!.millis else -1.toLong())
        dest.writeByte((if (isRecipeScan) 1 else 0).toByte())
        dest.writeInt(menuCount)
        dest.writeInt(notesCount)
        dest.writeString(allCategoriesText)
        dest.writeByte((if (isSponsored) 1 else 0).toByte())
        dest.writeInt(variantOfRecipeID)
        dest.writeInt(collectionId)
        dest.writeString(collection)
        dest.writeIntArray(imageSizes)
        dest.writeString(description)
        dest.writeByte((if (isDownloaded) 1 else 0).toByte())
        dest.writeByte((if (imagesDownloaded) 1 else 0).toByte())
        dest.writeLong(if (lastViewedDate != null) lastViewedDate!!.millis else -1L)
        dest.writeInt(lastCompletedImagePage)
        dest.writeParcelable(mainImage, 0)
        dest.writeTypedList(images)
        dest.writeDouble(servingMultiplier)
        dest.writeTypedList<Ingredient>(scaledIngredients)
        dest.writeTypedList(videos)
    }

    /**
     * The companion uses two of these queries: `getRecipeDetailById` in `findInDatabase` and
     * `insertRecipeDetail` in `updateOrCreate`.
     */
    interface RecipeDetailDao :
        DatabaseQuery.DatabaseDao<RecipeDetail?> {
        val recipesNotYetDownloaded: List<RecipeDetail?>?

        val allRecipes: List<RecipeDetail?>?

        val allRecipeDetailCount: Int

        val recipesListForMyRecipes: List<RecipeDetail?>?

        val recipesWithImagesNotYetDownloaded: List<RecipeDetail?>?

        fun getRecipesInFolder(folder: String?): List<RecipeDetail?>?

        fun getRecipeDetailById(recipeId: Int): RecipeDetail?

        fun delete()

        fun insertRecipeDetail(recipeDetail: RecipeDetail)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecipeDetail> = object : Parcelable.Creator<RecipeDetail> {
            override fun createFromParcel(source: Parcel): RecipeDetail {
                return RecipeDetail(source)
            }

            override fun newArray(size: Int): Array<RecipeDetail?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * `&&` binds tighter than `||`, so this means the flag, or a non-null non-empty list. For
         * example, (false, empty list) gives false and (false, one video) gives true.
         */
        fun checkIfHasVideos(
            recipe: Boolean,
            videos: ArrayList<RecipeVideo>?
        ): Boolean {
            return recipe || videos != null && videos.size > 0
        }

        /**
         * Throws if the app database is null. Returns null when the DAO is missing or no row has
         * that id.
         */
        fun findInDatabase(recipeId: Int): RecipeDetail? {

            val appDatabase = Objects.requireNonNull<AppDatabase>(MiteFenApplication.INSTANCE.appDatabase)

            return appDatabase.recipeDetailsDao()?.getRecipeDetailById(recipeId)
        }

        /**
         * Returns null for a null recipe or an id that is not positive. Otherwise it returns the
         * saved object, which is the stored instance when one exists.
         */
        fun updateOrCreate(recipeDetail: RecipeDetail?): RecipeDetail? {
            if (recipeDetail != null && recipeDetail.id > 0) {
                val sourceRecipe = findInDatabase(recipeDetail.id)

                var destinationRecipe: RecipeDetail? = null
                // Computed on the incoming object before the branch, so both the new-record path
                // and the copy below can use it.
                recipeDetail.recipeDetailsHasVideos = checkIfHasVideos(recipeDetail.hasVideos, recipeDetail.videos)
                // A new recipe is saved exactly as received.
                if (sourceRecipe == null) {
                    destinationRecipe = recipeDetail
                } else {
                    // Summary fields are always copied onto the stored row. Full details are
                    // copied only when the incoming object is downloaded, so an incoming summary
                    // never clears stored details. Local fields such as `images`,
                    // `servingMultiplier` and `lastViewedDate` keep their stored values.
                    destinationRecipe = sourceRecipe
                    // set all the fields so the old record is updated
                    destinationRecipe.id = recipeDetail.id
                    destinationRecipe.title = recipeDetail.title
                    destinationRecipe.starRating = recipeDetail.starRating
                    destinationRecipe.webURL = recipeDetail.webURL
                    destinationRecipe.reviewCount = recipeDetail.reviewCount
                    destinationRecipe.heroPhotoUrl = recipeDetail.heroPhotoUrl
                    if (recipeDetail.isDownloaded) {
                        destinationRecipe.isPrivate = recipeDetail.isPrivate
                        destinationRecipe.hasVideos = recipeDetail.recipeDetailsHasVideos
                        destinationRecipe.cuisine = recipeDetail.cuisine
                        destinationRecipe.category = recipeDetail.category
                        destinationRecipe.subcategory = recipeDetail.subcategory
                        destinationRecipe.bookmarkURL = recipeDetail.bookmarkURL
                        destinationRecipe.servings = recipeDetail.servings
                        destinationRecipe.maxImageSize = recipeDetail.maxImageSize
                        destinationRecipe.primaryIngredient = recipeDetail.primaryIngredient
                        destinationRecipe.medalCount = recipeDetail.medalCount
                        destinationRecipe.favoriteCount = recipeDetail.favoriteCount
                        destinationRecipe.ingredients = recipeDetail.ingredients
                        destinationRecipe.instructions = recipeDetail.instructions
                        destinationRecipe.servingUnit = recipeDetail.servingUnit
                        destinationRecipe.totalMinutes = recipeDetail.totalMinutes
                        destinationRecipe.activeMinutes = recipeDetail.activeMinutes
                        destinationRecipe.nutritionInfo = recipeDetail.nutritionInfo
                        destinationRecipe.videos = recipeDetail.videos
                        destinationRecipe.creationDate = recipeDetail.creationDate
                        destinationRecipe.lastModified = recipeDetail.lastModified
                        destinationRecipe.isRecipeScan = recipeDetail.isRecipeScan
                        destinationRecipe.menuCount = recipeDetail.menuCount
                        destinationRecipe.notesCount = recipeDetail.notesCount
                        destinationRecipe.allCategoriesText = recipeDetail.allCategoriesText
                        destinationRecipe.isSponsored = recipeDetail.isSponsored
                        destinationRecipe.variantOfRecipeID = recipeDetail.variantOfRecipeID
                        destinationRecipe.collectionId = recipeDetail.collectionId
                        destinationRecipe.collection = recipeDetail.collection
                        destinationRecipe.imageSizes = recipeDetail.imageSizes
                        destinationRecipe.description = recipeDetail.description
                        destinationRecipe.isDownloaded = true

                    }
                }

                // The poster is replaced with whatever `UserSnapshot.updateOrCreate` returns for
                // it.
                val poster = recipeDetail.poster
                if (poster != null) {
                    destinationRecipe.poster = UserSnapshot.updateOrCreate(poster)
                }

                // Nutrition info is inserted before the recipe row.
                if (destinationRecipe.nutritionInfo != null) {
                    val appDatabase = Objects.requireNonNull<AppDatabase>(MiteFenApplication.INSTANCE.appDatabase)

                    appDatabase.nutritionInfoDao()?.insertNutritionInfo(destinationRecipe.nutritionInfo)

                }
                val appDatabase = Objects.requireNonNull<AppDatabase>(MiteFenApplication.INSTANCE.appDatabase)
                // The recipe row is written before its videos and ingredients are saved.
                appDatabase.recipeDetailsDao()?.insertRecipeDetail(destinationRecipe)

                // Videos are saved only when the incoming recipe carried them. Each entry is
                // replaced in place by the object `RecipeVideo.updateOrCreate` returns.
                if (recipeDetail.videos != null && destinationRecipe.videos != null) {
                    for (i in destinationRecipe.videos!!.indices) {
                        destinationRecipe.videos!![i] = RecipeVideo.updateOrCreate(
                                destinationRecipe.videos!![i], destinationRecipe)
                    }
                }

                // Ingredients are saved whenever the merged recipe has any. Each entry is replaced
                // in place by the result of `Ingredient.updateOrCreate`.
                if (destinationRecipe.ingredients != null) {
                    for (i in destinationRecipe.ingredients!!.indices) {
                        destinationRecipe.ingredients!![i] = Ingredient.updateOrCreate(
                                destinationRecipe.ingredients!![i], destinationRecipe)
                    }
                }

                return destinationRecipe
            }
            return null
        }

    }
}
