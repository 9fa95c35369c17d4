package sonic.world.sibyl.data

/**
 * One catalog entry of assets/cobra.json, filled by Gson. z68pusWn is the id and the "LikeHolder"
 * key, z68pusd4 the title, z68pusi1 the description, z68pusf2 the picture and z68pust3 the .mcpack
 * file under assets/stallion/.
 */
data class ModMcpack(
    val z68pusWn: String,
    val z68pusd4: String,
    val z68pusi1: String,
    val z68pusf2: String,
    val z68pust3: String,
    var isFavorite: Boolean = false
)
