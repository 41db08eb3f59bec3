/*
 * Maps numeric ids to resource names through two pairs of parallel arrays, where index i of each
 * id array names the same resource as index i of its name array; for example, id 201 sits at index
 * 13, which gives "palette".
 */
package app.resource;

public final class DataTable
{

    public static int[] dataIds = {
        1, 2, 11, 21, 22, 23, 24, 25, 31, 32, 51, 52, 
        53, 201, 202
    };

    public static String[] dataNames={
        "treasure_data_01", "treasure_data_02", "oldman_data", "boss_data_01", "boss_data_02", "boss_data_03", "boss_data_04", "boss_data_05", "effect_data_01", "effect_data_02", 
        "gui_data_01", "gui_data_02", "gui_data_03", "palette", "font"
    };   

    /**
     * Pairing by position only works while each id array keeps the same length and order as its
     * name array.
     */
    public static int fsIds[] = {101, 111, 121, 131, 151};
    public static String fsNames[] = {
        "treasure_fs_01", "oldman_fs", "boss_fs", "effect_fs_01", "gui_fs"
    };
}
