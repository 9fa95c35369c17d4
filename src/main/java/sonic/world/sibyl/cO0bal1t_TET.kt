/*
 * Shows the mod in hol11stEr_Sist.currentMcpackMod, lets the user mark it as a favorite, and
 * installs its pack into Minecraft. The checkbox saves its state to the LikeHolder preferences and
 * to the mod object, so the list screens pick it up on resume. The button works in two stages set
 * by isFileLoaded: the first click waits two seconds and relabels it Install, and the next click
 * runs loadMcpackMinecraft, which copies the asset and then calls startMinecraftApplication.
 */
package sonic.world.sibyl

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class cO0bal1t_TET:AppCompatActivity() {

    /**
     * Set on each click before loadMcpackMinecraft and startMinecraftApplication read it.
     */
    var mcpackMinecraft:File? = null
    var isFileLoaded = false

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mcpack_activity)
        // The request is asynchronous, and nothing here waits for its result.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            1
        )

        // currentMcpackMod must be set before this activity starts, or this line throws.
        findViewById<TextView>(R.id.title_mcpack_mod).text = hol11stEr_Sist.currentMcpackMod!!.z68pusd4
        findViewById<TextView>(R.id.desc_mcpack_mod).text = hol11stEr_Sist.currentMcpackMod!!.z68pusi1
        findViewById<CheckBox>(R.id.isfavorite_mcpack).isChecked = hol11stEr_Sist.currentMcpackMod!!.isFavorite
        findViewById<ImageView>(R.id.image_mcpack).setImageBitmap(assets.open("stallion/"+hol11stEr_Sist.currentMcpackMod!!.z68pusf2).use { BitmapFactory.decodeStream(it) })

        findViewById<ImageView>(R.id.back_image).setOnClickListener { super.onBackPressed() }

        findViewById<CheckBox>(R.id.isfavorite_mcpack).setOnClickListener {
            val editor = getSharedPreferences("LikeHolder", MODE_PRIVATE).edit()
            // The key is z68pusWn, and commit writes synchronously, so the flag is stored before
            // the shared object changes.
            editor.putBoolean(hol11stEr_Sist.currentMcpackMod!!.z68pusWn, findViewById<CheckBox>(R.id.isfavorite_mcpack).isChecked).commit()
            hol11stEr_Sist.currentMcpackMod?.isFavorite = findViewById<CheckBox>(R.id.isfavorite_mcpack).isChecked
        }
        findViewById<Button>(R.id.download_btn).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                mcpackMinecraft = File(filesDir, hol11stEr_Sist.currentMcpackMod!!.z68pust3)
                when(isFileLoaded){
                    true-> loadMcpackMinecraft(hol11stEr_Sist.currentMcpackMod!!.z68pust3)
                    // Runs on the main thread because it edits the button; delay suspends without
                    // blocking it, and turning off isClickable stops repeat taps during the wait.
                    false-> CoroutineScope(Dispatchers.Main).launch {
                        findViewById<Button>(R.id.download_btn).text = "Downloading..."
                        findViewById<Button>(R.id.download_btn).isClickable = false
                        delay(2000L)
                        findViewById<Button>(R.id.download_btn).text = "Install"
                        isFileLoaded = true
                        findViewById<Button>(R.id.download_btn).isClickable = true
                    }
                }
            }
        })
    }

    private fun startMinecraftApplication(){
        val out: Uri

        // From Android 7.0 on, file URIs can't be passed to other apps, so a content URI is built
        // from the FileProvider authority, which must be declared in the manifest with a path
        // covering filesDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            out = FileProvider.getUriForFile(
                baseContext,
                "sonic.world.sibyl.fileProvider",
                mcpackMinecraft!!
            )
        } else {
            out = Uri.fromFile(mcpackMinecraft)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // setPackage limits the intent to com.mojang.minecraftpe; if no activity there handles it,
        // startActivity throws and the catch opens the store page instead.
        try {
            intent.setDataAndType(out, "application/octet-stream")
            intent.setPackage("com.mojang.minecraftpe")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //Временное разрешение на доступ к файлу
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) //Временное разрешение на доступ к файлу
            startActivity(intent)
        } catch (e: Exception) {
            intent.setPackage(null)
            // Assigning data also clears the octet-stream type, so the link resolves as a plain
            // web URL; if this fails too, the exception reaches the catch in loadMcpackMinecraft.
            intent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe")
            startActivity(intent)
        }
    }

    /**
     * Copies the asset into mcpackMinecraft and then launches it; the click handler must set
     * mcpackMinecraft first.
     */
    internal fun loadMcpackMinecraft(mcpackNameAssets:String) {
        try {
            // A missing asset or a failed write throws before the launch, so nothing is launched.
            val mcpackAsset: InputStream = assets.open("stallion/" + mcpackNameAssets)
            val fos = FileOutputStream(mcpackMinecraft)
            val buffer = ByteArray(1024)
            var read: Int
            try {
                // read returns -1 at the end of the stream, so the loop stops there; a 2500-byte
                // asset is written as 1024, 1024 and 452 bytes.
                while (mcpackAsset.read(buffer).also { read = it } > 0) {
                    fos.write(buffer, 0, read)
                }
            } finally {
                // Both streams are closed even if a write fails, and the exception then goes to
                // the outer catch and shows the toast.
                mcpackAsset.close()
                fos.close()
            }
            startMinecraftApplication()
        } catch (e: Exception) {
            Toast.makeText(this, "Install failed", Toast.LENGTH_SHORT).show()
        }
    }
}
