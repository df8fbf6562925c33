/*
 * Keeps the app's region string and a static table that maps ints to decoded strings. A single
 * lazily created instance reads the region from a TrackerProvider-backed store when it is
 * constructed. saveRegion updates the cached field and writes it back under the same decoded store
 * name and key. detectAndSaveRegion feeds CountryCodeResolver's result into saveRegion, so on the
 * next run the constructor reads what was last saved. getCountryCode is static and needs no
 * instance: it only consults the table built in the static initializer.
 */
package app.callrecorder;

import android.content.Context;
import android.util.SparseArray;

import app.callblock.CountryCodeResolver;
import app.calllog.TrackerProvider;
import app.crypto.StringDecryptor;
import app.logging.Logger;
import app.prefs.PreferencesEditor;

public class RegionStore
{
    public static final String prefsName = StringDecryptor.decodeString(-74676234355654L);

    public static final String defaultsKey = StringDecryptor.decodeString(-74504435663814L);

    /**
     * Null until the constructor finds a stored value or saveRegion accepts one.
     * getRegionOrDefault treats null as "no region yet".
     */
    public String region = null;

    /**
     * Set on the first getInstance call and then reused. The Context passed to later calls is
     * ignored.
     */
    public static RegionStore instance = null;

    /**
     * Lookup table keyed by int. SparseArray.get returns null for any key that was never put, and
     * getCountryCode passes that null through to its caller.
     */
    public static SparseArray<String> countryCodes = null;

    /**
     * Runs once, at class initialization, so every entry is decoded before the first
     * getCountryCode call can read the table.
     */
    static
    {
        countryCodes = new SparseArray<String>();
        // Keys are added in strictly ascending order, from 202 up to 750, with no repeats.
        // SparseArray keeps its keys sorted, so each put lands after the previous one and no key
        // is overwritten.
        countryCodes.put(202, StringDecryptor.decodeString(-74555975271366L));
        countryCodes.put(204, StringDecryptor.decodeString(-74577450107846L));
        countryCodes.put(206, StringDecryptor.decodeString(-74564565205958L));
        countryCodes.put(208, StringDecryptor.decodeString(-74586040042438L));
        countryCodes.put(212, StringDecryptor.decodeString(-74607514878918L));
        countryCodes.put(213, StringDecryptor.decodeString(-74628989715398L));
        countryCodes.put(214, StringDecryptor.decodeString(-74616104813510L));
        countryCodes.put(216, StringDecryptor.decodeString(-73812945929158L));
        countryCodes.put(218, StringDecryptor.decodeString(-73834420765638L));
        countryCodes.put(219, StringDecryptor.decodeString(-73855895602118L));
        countryCodes.put(220, StringDecryptor.decodeString(-73843010700230L));
        countryCodes.put(222, StringDecryptor.decodeString(-73864485536710L));
        countryCodes.put(225, StringDecryptor.decodeString(-73885960373190L));
        countryCodes.put(226, StringDecryptor.decodeString(-73907435209670L));
        countryCodes.put(228, StringDecryptor.decodeString(-73894550307782L));
        countryCodes.put(230, StringDecryptor.decodeString(-73916025144262L));
        countryCodes.put(231, StringDecryptor.decodeString(-73937499980742L));
        countryCodes.put(232, StringDecryptor.decodeString(-73684096910278L));
        countryCodes.put(234, StringDecryptor.decodeString(-73671212008390L));
        countryCodes.put(235, StringDecryptor.decodeString(-73692686844870L));
        countryCodes.put(238, StringDecryptor.decodeString(-73714161681350L));
        countryCodes.put(240, StringDecryptor.decodeString(-73735636517830L));
        countryCodes.put(242, StringDecryptor.decodeString(-73722751615942L));
        countryCodes.put(244, StringDecryptor.decodeString(-73744226452422L));
        countryCodes.put(246, StringDecryptor.decodeString(-73765701288902L));
        countryCodes.put(247, StringDecryptor.decodeString(-73787176125382L));
        countryCodes.put(248, StringDecryptor.decodeString(-73774291223494L));
        countryCodes.put(250, StringDecryptor.decodeString(-73795766059974L));
        countryCodes.put(255, StringDecryptor.decodeString(-74092118803398L));
        countryCodes.put(257, StringDecryptor.decodeString(-74113593639878L));
        countryCodes.put(259, StringDecryptor.decodeString(-74100708737990L));
        countryCodes.put(260, StringDecryptor.decodeString(-74122183574470L));
        countryCodes.put(262, StringDecryptor.decodeString(-74143658410950L));
        countryCodes.put(266, StringDecryptor.decodeString(-74165133247430L));
        countryCodes.put(268, StringDecryptor.decodeString(-74152248345542L));
        countryCodes.put(270, StringDecryptor.decodeString(-74173723182022L));
        countryCodes.put(272, StringDecryptor.decodeString(-74195198018502L));
        countryCodes.put(274, StringDecryptor.decodeString(-74216672854982L));
        countryCodes.put(276, StringDecryptor.decodeString(-74203787953094L));
        countryCodes.put(278, StringDecryptor.decodeString(-73950384882630L));
        countryCodes.put(280, StringDecryptor.decodeString(-73971859719110L));
        countryCodes.put(282, StringDecryptor.decodeString(-73993334555590L));
        countryCodes.put(283, StringDecryptor.decodeString(-73980449653702L));
        countryCodes.put(284, StringDecryptor.decodeString(-74001924490182L));
        countryCodes.put(286, StringDecryptor.decodeString(-74023399326662L));
        countryCodes.put(288, StringDecryptor.decodeString(-74044874163142L));
        countryCodes.put(289, StringDecryptor.decodeString(-74031989261254L));
        countryCodes.put(290, StringDecryptor.decodeString(-74053464097734L));
        countryCodes.put(292, StringDecryptor.decodeString(-74074938934214L));
        countryCodes.put(293, StringDecryptor.decodeString(-73271780049862L));
        countryCodes.put(294, StringDecryptor.decodeString(-73258895147974L));
        countryCodes.put(295, StringDecryptor.decodeString(-73280369984454L));
        countryCodes.put(297, StringDecryptor.decodeString(-73301844820934L));
        // The keys jump from 297 to 302, so a lookup of 298, 299, 300 or 301 returns null.
        countryCodes.put(302, StringDecryptor.decodeString(-73323319657414L));
        countryCodes.put(308, StringDecryptor.decodeString(-73310434755526L));
        countryCodes.put(310, StringDecryptor.decodeString(-73331909592006L));
        countryCodes.put(311, StringDecryptor.decodeString(-73353384428486L));
        countryCodes.put(312, StringDecryptor.decodeString(-73374859264966L));
        countryCodes.put(313, StringDecryptor.decodeString(-73361974363078L));
        countryCodes.put(314, StringDecryptor.decodeString(-73383449199558L));
        countryCodes.put(315, StringDecryptor.decodeString(-73130046129094L));
        countryCodes.put(316, StringDecryptor.decodeString(-73151520965574L));
        // The keys jump from 316 to 330; anything from 317 through 329 has no entry.
        countryCodes.put(330, StringDecryptor.decodeString(-73138636063686L));
        countryCodes.put(332, StringDecryptor.decodeString(-73160110900166L));
        countryCodes.put(334, StringDecryptor.decodeString(-73181585736646L));
        countryCodes.put(338, StringDecryptor.decodeString(-73203060573126L));
        countryCodes.put(340, StringDecryptor.decodeString(-73190175671238L));
        countryCodes.put(342, StringDecryptor.decodeString(-73211650507718L));
        countryCodes.put(344, StringDecryptor.decodeString(-73233125344198L));
        countryCodes.put(346, StringDecryptor.decodeString(-73254600180678L));
        countryCodes.put(348, StringDecryptor.decodeString(-73241715278790L));
        countryCodes.put(350, StringDecryptor.decodeString(-73538068022214L));
        countryCodes.put(352, StringDecryptor.decodeString(-73559542858694L));
        countryCodes.put(354, StringDecryptor.decodeString(-73581017695174L));
        countryCodes.put(356, StringDecryptor.decodeString(-73568132793286L));
        countryCodes.put(358, StringDecryptor.decodeString(-73589607629766L));
        countryCodes.put(360, StringDecryptor.decodeString(-73611082466246L));
        countryCodes.put(362, StringDecryptor.decodeString(-73632557302726L));
        countryCodes.put(363, StringDecryptor.decodeString(-73619672400838L));
        countryCodes.put(364, StringDecryptor.decodeString(-73641147237318L));
        countryCodes.put(365, StringDecryptor.decodeString(-73662622073798L));
        countryCodes.put(366, StringDecryptor.decodeString(-73409219003334L));
        countryCodes.put(368, StringDecryptor.decodeString(-73396334101446L));
        countryCodes.put(370, StringDecryptor.decodeString(-73417808937926L));
        countryCodes.put(372, StringDecryptor.decodeString(-73439283774406L));
        countryCodes.put(374, StringDecryptor.decodeString(-73460758610886L));
        countryCodes.put(376, StringDecryptor.decodeString(-73447873708998L));
        // The keys jump from 376 to 400, so a key such as 390 misses.
        countryCodes.put(400, StringDecryptor.decodeString(-73469348545478L));
        countryCodes.put(401, StringDecryptor.decodeString(-73490823381958L));
        countryCodes.put(402, StringDecryptor.decodeString(-73512298218438L));
        countryCodes.put(404, StringDecryptor.decodeString(-73499413316550L));
        countryCodes.put(405, StringDecryptor.decodeString(-73520888153030L));
        countryCodes.put(410, StringDecryptor.decodeString(-72717729268678L));
        countryCodes.put(412, StringDecryptor.decodeString(-72739204105158L));
        countryCodes.put(413, StringDecryptor.decodeString(-72726319203270L));
        countryCodes.put(414, StringDecryptor.decodeString(-72747794039750L));
        countryCodes.put(415, StringDecryptor.decodeString(-72769268876230L));
        countryCodes.put(416, StringDecryptor.decodeString(-72790743712710L));
        countryCodes.put(417, StringDecryptor.decodeString(-72777858810822L));
        countryCodes.put(418, StringDecryptor.decodeString(-72799333647302L));
        countryCodes.put(419, StringDecryptor.decodeString(-72820808483782L));
        countryCodes.put(420, StringDecryptor.decodeString(-72842283320262L));
        countryCodes.put(421, StringDecryptor.decodeString(-72829398418374L));
        countryCodes.put(422, StringDecryptor.decodeString(-72575995347910L));
        countryCodes.put(423, StringDecryptor.decodeString(-72597470184390L));
        countryCodes.put(424, StringDecryptor.decodeString(-72618945020870L));
        countryCodes.put(425, StringDecryptor.decodeString(-72606060118982L));
        countryCodes.put(426, StringDecryptor.decodeString(-72627534955462L));
        countryCodes.put(427, StringDecryptor.decodeString(-72649009791942L));
        countryCodes.put(428, StringDecryptor.decodeString(-72670484628422L));
        countryCodes.put(429, StringDecryptor.decodeString(-72657599726534L));
        countryCodes.put(430, StringDecryptor.decodeString(-72679074563014L));
        countryCodes.put(431, StringDecryptor.decodeString(-72700549399494L));
        countryCodes.put(432, StringDecryptor.decodeString(-72996902142918L));
        countryCodes.put(434, StringDecryptor.decodeString(-72984017241030L));
        countryCodes.put(436, StringDecryptor.decodeString(-73005492077510L));
        countryCodes.put(437, StringDecryptor.decodeString(-73026966913990L));
        countryCodes.put(438, StringDecryptor.decodeString(-73048441750470L));
        countryCodes.put(440, StringDecryptor.decodeString(-73035556848582L));
        countryCodes.put(441, StringDecryptor.decodeString(-73057031685062L));
        // The keys jump from 441 to 450; 442 through 449 are absent.
        countryCodes.put(450, StringDecryptor.decodeString(-73078506521542L));
        countryCodes.put(452, StringDecryptor.decodeString(-73099981358022L));
        countryCodes.put(454, StringDecryptor.decodeString(-73087096456134L));
        countryCodes.put(455, StringDecryptor.decodeString(-73108571292614L));
        countryCodes.put(456, StringDecryptor.decodeString(-72855168222150L));
        countryCodes.put(457, StringDecryptor.decodeString(-72876643058630L));
        countryCodes.put(460, StringDecryptor.decodeString(-72863758156742L));
        countryCodes.put(461, StringDecryptor.decodeString(-72885232993222L));
        countryCodes.put(466, StringDecryptor.decodeString(-72906707829702L));
        countryCodes.put(467, StringDecryptor.decodeString(-72928182666182L));
        countryCodes.put(470, StringDecryptor.decodeString(-72915297764294L));
        countryCodes.put(472, StringDecryptor.decodeString(-72936772600774L));
        // The keys jump from 472 to 502, so the whole range 473 to 501 returns null.
        countryCodes.put(502, StringDecryptor.decodeString(-72958247437254L));
        countryCodes.put(505, StringDecryptor.decodeString(-72979722273734L));
        countryCodes.put(510, StringDecryptor.decodeString(-72966837371846L));
        countryCodes.put(514, StringDecryptor.decodeString(-72163678487494L));
        countryCodes.put(515, StringDecryptor.decodeString(-72185153323974L));
        countryCodes.put(520, StringDecryptor.decodeString(-72206628160454L));
        countryCodes.put(525, StringDecryptor.decodeString(-72193743258566L));
        countryCodes.put(528, StringDecryptor.decodeString(-72215218095046L));
        countryCodes.put(530, StringDecryptor.decodeString(-72236692931526L));
        countryCodes.put(534, StringDecryptor.decodeString(-72258167768006L));
        countryCodes.put(535, StringDecryptor.decodeString(-72245282866118L));
        countryCodes.put(536, StringDecryptor.decodeString(-72266757702598L));
        countryCodes.put(537, StringDecryptor.decodeString(-72288232539078L));
        countryCodes.put(539, StringDecryptor.decodeString(-72034829468614L));
        countryCodes.put(540, StringDecryptor.decodeString(-72021944566726L));
        countryCodes.put(541, StringDecryptor.decodeString(-72043419403206L));
        countryCodes.put(542, StringDecryptor.decodeString(-72064894239686L));
        countryCodes.put(543, StringDecryptor.decodeString(-72086369076166L));
        countryCodes.put(544, StringDecryptor.decodeString(-72073484174278L));
        countryCodes.put(545, StringDecryptor.decodeString(-72094959010758L));
        countryCodes.put(546, StringDecryptor.decodeString(-72116433847238L));
        countryCodes.put(547, StringDecryptor.decodeString(-72137908683718L));
        countryCodes.put(548, StringDecryptor.decodeString(-72125023781830L));
        countryCodes.put(549, StringDecryptor.decodeString(-72146498618310L));
        countryCodes.put(550, StringDecryptor.decodeString(-72442851361734L));
        countryCodes.put(551, StringDecryptor.decodeString(-72464326198214L));
        countryCodes.put(552, StringDecryptor.decodeString(-72451441296326L));
        countryCodes.put(553, StringDecryptor.decodeString(-72472916132806L));
        countryCodes.put(555, StringDecryptor.decodeString(-72494390969286L));
        // The keys jump from 555 to 602, and 556 through 601 have no entry.
        countryCodes.put(602, StringDecryptor.decodeString(-72515865805766L));
        countryCodes.put(603, StringDecryptor.decodeString(-72502980903878L));
        countryCodes.put(604, StringDecryptor.decodeString(-72524455740358L));
        countryCodes.put(605, StringDecryptor.decodeString(-72545930576838L));
        countryCodes.put(606, StringDecryptor.decodeString(-72567405413318L));
        countryCodes.put(607, StringDecryptor.decodeString(-72554520511430L));
        countryCodes.put(608, StringDecryptor.decodeString(-72301117440966L));
        countryCodes.put(609, StringDecryptor.decodeString(-72322592277446L));
        countryCodes.put(610, StringDecryptor.decodeString(-72344067113926L));
        countryCodes.put(611, StringDecryptor.decodeString(-72331182212038L));
        countryCodes.put(612, StringDecryptor.decodeString(-72352657048518L));
        countryCodes.put(613, StringDecryptor.decodeString(-72374131884998L));
        countryCodes.put(614, StringDecryptor.decodeString(-72395606721478L));
        countryCodes.put(615, StringDecryptor.decodeString(-72382721819590L));
        countryCodes.put(616, StringDecryptor.decodeString(-72404196656070L));
        countryCodes.put(617, StringDecryptor.decodeString(-72425671492550L));
        countryCodes.put(618, StringDecryptor.decodeString(-71622512608198L));
        countryCodes.put(619, StringDecryptor.decodeString(-71609627706310L));
        countryCodes.put(620, StringDecryptor.decodeString(-71631102542790L));
        countryCodes.put(621, StringDecryptor.decodeString(-71652577379270L));
        countryCodes.put(622, StringDecryptor.decodeString(-71674052215750L));
        countryCodes.put(623, StringDecryptor.decodeString(-71661167313862L));
        countryCodes.put(624, StringDecryptor.decodeString(-71682642150342L));
        countryCodes.put(625, StringDecryptor.decodeString(-71704116986822L));
        countryCodes.put(626, StringDecryptor.decodeString(-71725591823302L));
        countryCodes.put(627, StringDecryptor.decodeString(-71712706921414L));
        countryCodes.put(628, StringDecryptor.decodeString(-71734181757894L));
        countryCodes.put(629, StringDecryptor.decodeString(-71480778687430L));
        countryCodes.put(630, StringDecryptor.decodeString(-71502253523910L));
        countryCodes.put(631, StringDecryptor.decodeString(-71489368622022L));
        countryCodes.put(632, StringDecryptor.decodeString(-71510843458502L));
        countryCodes.put(633, StringDecryptor.decodeString(-71532318294982L));
        countryCodes.put(634, StringDecryptor.decodeString(-71553793131462L));
        countryCodes.put(635, StringDecryptor.decodeString(-71540908229574L));
        countryCodes.put(636, StringDecryptor.decodeString(-71562383066054L));
        countryCodes.put(637, StringDecryptor.decodeString(-71583857902534L));
        countryCodes.put(638, StringDecryptor.decodeString(-71605332739014L));
        countryCodes.put(639, StringDecryptor.decodeString(-71592447837126L));
        countryCodes.put(640, StringDecryptor.decodeString(-71888800580550L));
        countryCodes.put(641, StringDecryptor.decodeString(-71910275417030L));
        countryCodes.put(642, StringDecryptor.decodeString(-71931750253510L));
        countryCodes.put(643, StringDecryptor.decodeString(-71918865351622L));
        countryCodes.put(645, StringDecryptor.decodeString(-71940340188102L));
        countryCodes.put(646, StringDecryptor.decodeString(-71961815024582L));
        countryCodes.put(647, StringDecryptor.decodeString(-71983289861062L));
        countryCodes.put(648, StringDecryptor.decodeString(-71970404959174L));
        countryCodes.put(649, StringDecryptor.decodeString(-71991879795654L));
        countryCodes.put(650, StringDecryptor.decodeString(-72013354632134L));
        countryCodes.put(651, StringDecryptor.decodeString(-71759951561670L));
        countryCodes.put(652, StringDecryptor.decodeString(-71747066659782L));
        countryCodes.put(653, StringDecryptor.decodeString(-71768541496262L));
        countryCodes.put(654, StringDecryptor.decodeString(-71790016332742L));
        countryCodes.put(655, StringDecryptor.decodeString(-71811491169222L));
        countryCodes.put(657, StringDecryptor.decodeString(-71798606267334L));
        countryCodes.put(659, StringDecryptor.decodeString(-71820081103814L));
        // The keys jump from 659 to 702; 660 through 701 are absent.
        countryCodes.put(702, StringDecryptor.decodeString(-71841555940294L));
        countryCodes.put(704, StringDecryptor.decodeString(-71863030776774L));
        countryCodes.put(706, StringDecryptor.decodeString(-71850145874886L));
        countryCodes.put(708, StringDecryptor.decodeString(-71871620711366L));
        countryCodes.put(710, StringDecryptor.decodeString(-71068461827014L));
        countryCodes.put(712, StringDecryptor.decodeString(-71089936663494L));
        countryCodes.put(714, StringDecryptor.decodeString(-71077051761606L));
        countryCodes.put(716, StringDecryptor.decodeString(-71098526598086L));
        countryCodes.put(722, StringDecryptor.decodeString(-71120001434566L));
        countryCodes.put(724, StringDecryptor.decodeString(-71141476271046L));
        countryCodes.put(730, StringDecryptor.decodeString(-71128591369158L));
        countryCodes.put(732, StringDecryptor.decodeString(-71150066205638L));
        countryCodes.put(734, StringDecryptor.decodeString(-71171541042118L));
        countryCodes.put(736, StringDecryptor.decodeString(-71193015878598L));
        countryCodes.put(738, StringDecryptor.decodeString(-71180130976710L));
        countryCodes.put(740, StringDecryptor.decodeString(-70926727906246L));
        countryCodes.put(742, StringDecryptor.decodeString(-70948202742726L));
        countryCodes.put(744, StringDecryptor.decodeString(-70969677579206L));
        countryCodes.put(746, StringDecryptor.decodeString(-70956792677318L));
        countryCodes.put(748, StringDecryptor.decodeString(-70978267513798L));
        // Last and largest key. Any int above 750, or below 202, is not in the table.
        countryCodes.put(750, StringDecryptor.decodeString(-70999742350278L));
    }

    /**
     * Reads the persisted region once, so later writes made elsewhere to the store are not seen by
     * this instance.
     */
    public RegionStore(Context context)
    {
        try
        {
            // The lookup default is null, so a missing stored value leaves region null, just as a
            // fresh install would.
            region = TrackerProvider.getTracker(context, StringDecryptor.decodeString(-74371291677638L)).getString(StringDecryptor.decodeString(-74474370892742L), null);
        } catch (Exception e)
        {
            // On any failure, for example a store that cannot be opened, region stays null and
            // getRegionOrDefault falls back to its decoded default.
            Logger.logException(e);
        }
    }

    /**
     * Returns the table entry for the given int, or null. For example, 208 yields the string
     * decoded in the static block for that key, while 203 or 999 yields null.
     */
    public static String getCountryCode(int mcc)
    {
        String result = null;
        // 0 returns null without touching the table. 0 is also below the smallest key, so the
        // outcome matches a lookup.
        if (0 != mcc)
        {
            result = countryCodes.get(mcc);
        }
        return result;
    }


    public static RegionStore getInstance(Context context)
    {
        if (null == instance)
        {
            instance = new RegionStore(context);
        }

        return instance;
    }

    public String getRegion()
    {
        return region;
    }

    /**
     * Never returns null. A null region is replaced by a decoded constant, but the field itself
     * stays null, so getRegion still reports that nothing was saved.
     */
    public String getRegionOrDefault()
    {
        String result = region;
        if (null == region)
        {
            result = StringDecryptor.decodeString(-74680529322950L);
        }

        return result;
    }

    /**
     * Writes happen only when the new value is non-empty and differs from the cached one. Saving
     * "us" twice therefore writes to the store once.
     */
    public void saveRegion(Context context, String region)
    {
        // A null or empty region is ignored, so an earlier good value is never cleared through
        // this method.
        if (!android.text.TextUtils.isEmpty(region))
        {
            if (!region.equals(this.region))
            {
                // The field is updated before the store write. If the write throws, memory holds
                // the new value while the store keeps the old one, and the next construction reads
                // the old value.
                this.region = region;
                try
                {
                    // Uses the same decoded store name and key as the constructor, so the value
                    // written here is the one read back on the next start.
                    PreferencesEditor editor = TrackerProvider.getTracker(context, StringDecryptor.decodeString(-74371291677638L)).edit();
                    editor.putString(StringDecryptor.decodeString(-74474370892742L), region);
                    editor.apply();
                } catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }

    }

    /**
     * Resolves a code through CountryCodeResolver with its flag set to true. An empty or null
     * result leaves the current region untouched, because saveRegion ignores it.
     */
    public void detectAndSaveRegion(Context context)
    {
        String regionDecode = CountryCodeResolver.getCountryCode(context,true);

        saveRegion(context, regionDecode);
    }
}
