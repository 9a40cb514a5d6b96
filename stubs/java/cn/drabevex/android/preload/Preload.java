/*
 * Stand-in for the maker's app module cn.drabevex.android, which no registry serves: an item the
 * launch screen preloads. The app preloads nothing, so it has no members.
 */
package cn.drabevex.android.preload;

public class Preload {
}
