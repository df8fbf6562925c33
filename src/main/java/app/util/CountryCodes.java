/*
 * Supplies a fixed set of 47 integer codes, built anew on each call so a caller can change its
 * copy without affecting anyone else's.
 */
package app.util;

import java.util.HashSet;
import java.util.Set;

public class CountryCodes {
    public static Set<Integer> getDialCodes() {
        // A capacity of 62 rounds up to a 64-slot table whose resize threshold is 48 at the
        // default 0.75 load factor, so all 47 entries fit without rehashing.
        Set<Integer> supported = new HashSet<>(62);
        // Lookups must pass the code as an int with no leading plus or zeros; for example,
        // contains(44) matches, while the string "44" does not.
        supported.add(7);
        supported.add(27);
        supported.add(30);
        supported.add(31);
        supported.add(34);
        supported.add(36);
        supported.add(39);
        supported.add(43);
        supported.add(44);
        supported.add(49);
        supported.add(52);
        supported.add(54);
        supported.add(55);
        supported.add(58);
        supported.add(61);
        supported.add(62);
        supported.add(63);
        supported.add(64);
        supported.add(66);
        supported.add(81);
        supported.add(84);
        supported.add(90);
        supported.add(91);
        supported.add(94);
        supported.add(95);
        supported.add(255);
        supported.add(350);
        supported.add(351);
        supported.add(352);
        supported.add(358);
        supported.add(359);
        supported.add(372);
        supported.add(373);
        supported.add(380);
        supported.add(381);
        supported.add(385);
        supported.add(505);
        supported.add(506);
        supported.add(595);
        supported.add(675);
        supported.add(676);
        supported.add(679);
        supported.add(855);
        supported.add(856);
        supported.add(971);
        supported.add(972);
        supported.add(995);

        return supported;
    }
}
