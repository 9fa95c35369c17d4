package sonic.world.sibyl

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import sonic.world.sibyl.data.ModMcpack

/** The shared state of MainActivity's companion object, under the name the other screens use. */
typealias hol11stEr_Sist = MainActivity.Companion

class MainActivity : AppCompatActivity() {

    /**
     * Shared state across screens. The list is assigned in LoadingActivity; reading a lateinit
     * property before assignment throws.
     */
    companion object {
        @JvmStatic
        lateinit var context: Context
        @JvmStatic
        lateinit var arrayListModMcpack: ArrayList<ModMcpack>
        @JvmStatic
        var currentMcpackMod: ModMcpack? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Holds this activity statically, replaced on each onCreate.
        context = this

        val navController = findNavController(R.id.navigatiofragment)
        // The mods button comes back here by popping everything above the top mods entry.
        navController.navigate(R.id.mcpackitems)

        findViewById<Button>(R.id.mods_btn).setOnClickListener {
            navController.popBackStack(R.id.mcpackitems, false)
            selectorBackgroundForButton(true)
        }

        findViewById<Button>(R.id.favorite_btn).setOnClickListener {
            navController.navigate(R.id.mcpackfavoriteitems)
            selectorBackgroundForButton(false)
        }
    }

    /**
     * Changes button look on bottom menu
     * @param isModsButton defines button was clicked. If true mods button clicked, else favorite button clicked
     */
    private fun selectorBackgroundForButton(isModsButton: Boolean) {
        // true gives the mods button the active look: black text, button_src_fav background,
        // isSelected. The favorites button gets grey #ADADAD text and button_src. false swaps
        // them.
        if (isModsButton) {
            findViewById<Button>(R.id.mods_btn).setTextColor(Color.parseColor("#000000"))
            findViewById<Button>(R.id.mods_btn).setBackgroundResource(R.drawable.button_src_fav)
            findViewById<Button>(R.id.favorite_btn).setBackgroundResource(R.drawable.button_src)
            findViewById<Button>(R.id.favorite_btn).setTextColor(Color.parseColor("#ADADAD"))
            findViewById<Button>(R.id.mods_btn).isSelected = true
            findViewById<Button>(R.id.favorite_btn).isSelected = false
        } else {
            findViewById<Button>(R.id.mods_btn).setTextColor(Color.parseColor("#ADADAD"))
            findViewById<Button>(R.id.favorite_btn).setTextColor(Color.parseColor("#000000"))
            findViewById<Button>(R.id.mods_btn).setBackgroundResource(R.drawable.button_src)
            findViewById<Button>(R.id.favorite_btn).setBackgroundResource(R.drawable.button_src_fav)
            findViewById<Button>(R.id.mods_btn).isSelected = false
            findViewById<Button>(R.id.favorite_btn).isSelected = true
        }

    }

    /**
     * super is not called, so this activity is not finished; it stays in its task behind the home
     * screen.
     */
    override fun onBackPressed() { //goes to the home screen instead of back
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

}
