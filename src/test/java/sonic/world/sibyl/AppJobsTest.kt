/*
 * Robolectric tests drive the app from LoadingActivity, through MainActivity's mods and favorites
 * lists, to the cO0bal1t_TET details screen, against a four-item catalog. start() waits for the
 * catalog to fill hol11stEr_Sist, advances the main looper 3 s so the loading screen starts
 * MainActivity, and then builds MainActivity from that intent. openDetails taps a row and builds
 * the details screen from the intent the tap started. The tests share hol11stEr_Sist's list and
 * currentMcpackMod and the "LikeHolder" preferences, and the favorite test calls start() again to
 * check that ticks survive a reload.
 */
package sonic.world.sibyl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * Resolved on each use, because Robolectric gives every test a fresh application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Catalog order; the row indexes used below (1 is "Ocean Pack", 2 is "Lava Pack") rely on it.
     */
    private val titles = listOf("Forest Pack", "Ocean Pack", "Lava Pack", "Desert Pack")

    /**
     * Moves the paused main looper's clock forward by ms and runs the tasks that come due; 0 runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun tap(view: View) {
        view.performClick()
        // Idling lets the work posted by the click, such as navigation and UI changes, run before
        // the assertions.
        idle()
    }

    /**
     * Polls every 10 ms of wall time for up to 5 s, then asserts once more, so a load that never
     * finishes fails the test instead of hanging it.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(check())
    }

    /** Runs the launcher activity as the app starts and returns the main screen that it opens. */
    private fun start(): ActivityController<MainActivity> {
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        // The catalog fills without the looper being advanced, so the wait uses real time.
        waitFor { hol11stEr_Sist.arrayListModMcpack.size == titles.size }
        // 3000 ms of looper time lets the loading screen's delayed steps run; after that it has
        // started MainActivity.
        idle(3000)
        val next = shadowOf(loading).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Built from the started intent, so whatever that intent carries reaches MainActivity.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    /**
     * Returns only the laid-out children in screen order; the title checks expect all four rows to
     * be laid out.
     */
    private fun rows(main: MainActivity, id: Int) = main.findViewById<RecyclerView>(id).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.title_mcpack_item).text.toString()

    /**
     * Defaults to the mods list; pass R.id.mcpack_favorite_item to tap a favorites row.
     */
    private fun openDetails(main: MainActivity, row: Int, list: Int = R.id.mcpack_item_recycler): cO0bal1t_TET {
        rows(main, list)[row].performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(cO0bal1t_TET::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(cO0bal1t_TET::class.java, intent).setup().get()
    }

    @Test
    fun startFillsRectanglesLoadsCatalogWithStoredFavoriteAndOpensMain() {
        // "desert" stands after the catalog's gap at key "3".
        app.getSharedPreferences("LikeHolder", Context.MODE_PRIVATE).edit().putBoolean("desert", true).commit()
        val loading = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        val rec6 = loading.findViewById<ImageView>(R.id.rec6)
        // Before the looper is idled, the last rectangle still shows the empty drawable.
        assertEquals(R.drawable.empty_loading_rect, shadowOf(rec6.drawable).createdFromResId)
        // Index 3 is "Desert Pack", whose id "desert" was stored as a favorite above.
        waitFor { hol11stEr_Sist.arrayListModMcpack.size == titles.size && hol11stEr_Sist.arrayListModMcpack[3].isFavorite }
        idle(3000)
        // After 3 s all six rectangles have switched to the solid drawable.
        for (id in listOf(R.id.rec1, R.id.rec2, R.id.rec3, R.id.rec4, R.id.rec5, R.id.rec6)) {
            assertEquals(R.drawable.solid_loading_rect, shadowOf(loading.findViewById<ImageView>(id).drawable).createdFromResId)
        }
        assertEquals(titles, MainActivity.arrayListModMcpack.map { it.z68pusd4 })
        assertEquals(listOf(false, false, false, true), MainActivity.arrayListModMcpack.map { it.isFavorite })
        assertEquals(MainActivity::class.java.name, shadowOf(loading).nextStartedActivity.component!!.className)
        assertTrue(loading.isFinishing)
    }

    @Test
    fun modsListShowsOneRowPerCatalogItem() {
        val main = start().get()
        val rows = rows(main, R.id.mcpack_item_recycler)
        assertEquals(titles, rows.map { title(it) })
        val star = rows[0].findViewById<ImageView>(R.id.favorite_mcpack_item).drawable
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star).createdFromResId)
        assertTrue(rows[0].findViewById<ImageView>(R.id.image_mcpack_item).drawable != null)
    }

    @Test
    fun bottomMenuSwitchesListsAndLooks() {
        val main = start().get()
        val mods = main.findViewById<Button>(R.id.mods_btn)
        val favorites = main.findViewById<Button>(R.id.favorite_btn)
        // A second tap on the active tab must leave favorites selected rather than switch back.
        tap(favorites)
        tap(favorites)
        assertEquals(R.id.mcpackfavoriteitems, main.findNavController(R.id.navigatiofragment).currentDestination!!.id)
        assertTrue(main.findViewById<View>(R.id.mcpack_favorite_item) != null)
        // The inactive tab is grey 0xFFADADAD and the active one black, with the button_src_fav
        // background.
        assertEquals(0xFFADADAD.toInt(), mods.currentTextColor)
        assertEquals(0xFF000000.toInt(), favorites.currentTextColor)
        assertEquals(R.drawable.button_src_fav, shadowOf(favorites.background).createdFromResId)
        assertEquals(R.drawable.button_src, shadowOf(mods.background).createdFromResId)
        assertTrue(favorites.isSelected && !mods.isSelected)
        tap(mods)
        assertEquals(R.id.mcpackitems, main.findNavController(R.id.navigatiofragment).currentDestination!!.id)
        assertEquals(0xFF000000.toInt(), mods.currentTextColor)
        assertEquals(R.drawable.button_src_fav, shadowOf(mods.background).createdFromResId)
        assertTrue(mods.isSelected && !favorites.isSelected)
    }

    @Test
    fun rowTapOpensThatItemsDetails() {
        val details = openDetails(start().get(), 1)
        assertEquals(hol11stEr_Sist.arrayListModMcpack[1], hol11stEr_Sist.currentMcpackMod)
        assertEquals("Ocean Pack", details.findViewById<TextView>(R.id.title_mcpack_mod).text)
        assertEquals("Placeholder pack: blue ocean textures.", details.findViewById<TextView>(R.id.desc_mcpack_mod).text)
        assertTrue(details.findViewById<ImageView>(R.id.image_mcpack).drawable != null)
        // Opening the details screen asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun backGoesHomeFromMainAndToTheListFromDetails() {
        val main = start().get()
        val details = openDetails(main, 0)
        details.findViewById<ImageView>(R.id.back_image).performClick()
        assertTrue(details.isFinishing)
        // Back on the main screen launches the home screen instead of finishing the activity.
        main.onBackPressed()
        val home = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(!main.isFinishing)
    }

    @Test
    fun favoriteTogglePersistsAndFillsFavoritesList() {
        val controller = start()
        val main = controller.get()
        // Ticks the checkbox, then takes MainActivity through the lifecycle steps it passes when
        // the details screen closes; the star and favorites checks below rely on that to refresh
        // the lists.
        val tickAndGoBack = { details: cO0bal1t_TET ->
            details.findViewById<CheckBox>(R.id.isfavorite_mcpack).performClick()
            controller.pause().stop().restart().start().resume()
            idle()
        }
        // Index 2, "Lava Pack", becomes the only favorite.
        tickAndGoBack(openDetails(main, 2))
        val star = rows(main, R.id.mcpack_item_recycler)[2].findViewById<ImageView>(R.id.favorite_mcpack_item).drawable
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star).createdFromResId)
        tap(main.findViewById<Button>(R.id.favorite_btn))
        assertEquals(listOf("Lava Pack"), rows(main, R.id.mcpack_favorite_item).map { title(it) })
        // Unticking the single favorites row empties that list.
        tickAndGoBack(openDetails(main, 0, R.id.mcpack_favorite_item))
        assertEquals(emptyList<String>(), rows(main, R.id.mcpack_favorite_item).map { title(it) })
        tap(main.findViewById<Button>(R.id.mods_btn))
        // Lava is ticked again, so the reload below must show exactly index 2 as favorite.
        tickAndGoBack(openDetails(main, 2))
        // A fresh start reloads the catalog and reads the flags back from LikeHolder.
        start()
        assertEquals(listOf(false, false, true, false), hol11stEr_Sist.arrayListModMcpack.map { it.isFavorite })
    }

    @Test
    fun downloadCopiesMcpackAndSendsItToMinecraftOrElseToTheStore() {
        val details = openDetails(start().get(), 0)
        val button = details.findViewById<Button>(R.id.download_btn)
        button.performClick()
        // During the simulated download the button reads "Downloading..." and ignores taps; after
        // 2 s it reads "Install".
        idle(100)
        assertEquals("Downloading...", button.text)
        assertTrue(!button.isClickable)
        idle(2000)
        assertEquals("Install", button.text)
        val minecraft = ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity")
        // Registers a Minecraft activity that takes VIEW for application/octet-stream, and
        // checkActivities(true) makes startActivity fail when nothing resolves.
        shadowOf(app.packageManager).addActivityIfNotPresent(minecraft)
        shadowOf(app.packageManager).addIntentFilterForActivity(minecraft, IntentFilter(Intent.ACTION_VIEW, "application/octet-stream").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        shadowOf(app).checkActivities(true)
        // The second click copies the asset into filesDir and sends a FileProvider content URI to
        // the Minecraft package with read and write grants.
        button.performClick()
        val copy = File(details.filesDir, "forest.mcpack")
        assertArrayEquals(details.assets.open("stallion/forest.mcpack").readBytes(), copy.readBytes())
        val sent = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("content://sonic.world.sibyl.fileProvider/files/forest.mcpack", sent.data.toString())
        assertEquals("com.mojang.minecraftpe", sent.`package`)
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(sent.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION != 0)

        // Without Minecraft installed, only a browser takes the store page.
        val store = Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe")
        val browser = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" }
        }
        // With Minecraft removed, only the browser resolves the store URI, so the click must send
        // the store page.
        shadowOf(app.packageManager).removeActivity(minecraft)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, store), browser)
        button.performClick()
        assertEquals(store, shadowOf(details).nextStartedActivity.data)
    }
}
