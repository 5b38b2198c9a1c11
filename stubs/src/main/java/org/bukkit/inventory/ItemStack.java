// Stand-in for the Bukkit API, not the real one: a type only, for Config.get.
package org.bukkit.inventory;

public class ItemStack {

}
