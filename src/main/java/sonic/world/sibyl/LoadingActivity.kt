/*
 * Shows a splash screen while filling the shared mod list that MainActivity reads from its
 * companion object. onCreate starts two coroutines: one on the main thread fills six rectangles at
 * half-second steps, and the other reads cobra.json and turns the entries keyed "0" to "19" into
 * ModMcpack objects. Each mod's favorite flag is read from the LikeHolder preferences. The
 * animation waits for parsing before it opens MainActivity and finishes, so the list is complete
 * first.
 */
package sonic.world.sibyl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import sonic.world.sibyl.MainActivity.Companion.arrayListModMcpack
import sonic.world.sibyl.data.ModMcpack

/**
 * Loading activity. Creates start animation. Pushes mod jsons into arrays
 */
class LoadingActivity : AppCompatActivity() {

    private var animation: Job? = null
    /**
     * Kept so the animation coroutine can join it before leaving the splash.
     */
    private var parsing: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loading_activity)

        //loading animation, then opens the main screen
        animation = CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            findViewById<ImageView>(R.id.rec1).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec2).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec3).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec4).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec5).setImageResource(R.drawable.solid_loading_rect)
            delay(500)
            findViewById<ImageView>(R.id.rec6).setImageResource(R.drawable.solid_loading_rect)
            // Parsing is assigned after this coroutine starts, but it is read only after about
            // three seconds of delays, so it is set by then. The main screen opens after both the
            // animation and the parsing are done.
            parsing?.join()
            val mainIntent = Intent(baseContext, MainActivity::class.java)
            startActivity(mainIntent)
            finish()
        }

        // Replaced before parsing starts, so the loop always adds to a fresh empty list.
        arrayListModMcpack = ArrayList<ModMcpack>()

        // Parsing runs off the main thread alongside the animation, which waits for it before
        // MainActivity opens.
        parsing = GlobalScope.launch {
            val jsonString: String = applicationContext.assets.open("cobra.json")
                .bufferedReader()
                .use {
                    it.readText()
                }
            for (i in 0..19) { //put every mod json into the list
                // A missing key or bad entry throws and is swallowed, so that index is skipped and
                // the list can hold fewer than 20 mods.
                try {
                    arrayListModMcpack.add(
                        Gson().fromJson(
                            JSONObject(jsonString).getJSONObject("z68pus_list")
                                .getJSONObject("$i")
                                .toString(),
                            ModMcpack::class.java
                        )
                    )
                    // The flag is keyed by the mod's z68pusWn value and defaults to false when
                    // nothing was saved.
                    arrayListModMcpack.last().isFavorite = this@LoadingActivity
                        .getSharedPreferences("LikeHolder", Context.MODE_PRIVATE)
                        .getBoolean(arrayListModMcpack.last().z68pusWn, false)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending animation so a closed splash screen does not start MainActivity later.
        animation?.cancel()
    }
}
