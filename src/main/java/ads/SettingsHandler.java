/*
 * Keeps one shared list of user settings, loaded once from SettingsList when the singleton is
 * built and written back with saveSettings. Each setting is looked up through a SettingType made
 * from a fixed name; its boolean state is read by the is...On methods and its flag list's current
 * flag by the flag getters and checks. applyPermissionSettings rewrites the call, contacts and
 * location flags from granted runtime permissions and saves once at the end, while each state
 * setter saves on its own. A flag value of -1 counts as no flag set.
 */
package ads;

import android.Manifest;
import android.content.Context;

import com.calldorado.ui.settings.data_models.SettingFlag;

public class SettingsHandler {


    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * handler.
     */
    private static volatile SettingsHandler instance;
    private SettingsList settings;
    private Context context;

    /**
     * With an empty stored list all nine defaults are written and saved; with an existing list
     * only a missing DarkMode entry is added and saved. A null context leaves both context and
     * settings unset.
     */
    private SettingsHandler(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        settings = SettingsList.load(context);

        if (settings.isEmpty()) {
            addDefaultSettings();
        } else {
            if (!settings.hasType("DarkMode")) {
                settings.add(new SettingModel(new SettingType("DarkMode"), false, new SettingFlag(-1), false));
                saveSettings();
            }
        }
    }

    /**
     * Only the first call with a non-null context builds the handler and later contexts are
     * ignored; until then a null context returns null.
     */
    public static SettingsHandler getInstance(Context context) {
        if (instance == null && context != null) {
            synchronized (SettingsHandler.class) {
                if (instance == null) {
                    instance = new SettingsHandler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each ...FlagSet check is true when the type's current flag has any value other than -1, and
     * expects that type to be present in the list.
     */
    public boolean isMissedCallsFlagSet() {
        return settings.findByType(new SettingType("MissedCalls")).getFlag().getValue()
                != -1;
    }

    public boolean isCompletedCallsFlagSet() {
        return settings.findByType(new SettingType("CompletedCalls")).getFlag().getValue()
                != -1;
    }

    public boolean isDismissedCallsFlagSet() {
        return settings.findByType(new SettingType("DismissedCalls")).getFlag().getValue()
                != -1;
    }

    public boolean isUnknownCallsFlagSet() {
        return settings.findByType(new SettingType("UnknownCalls")).getFlag().getValue()
                != -1;
    }


    public boolean isContactsFlagSet() {
        return settings.findByType(new SettingType("Contacts")).getFlag().getValue()
                != -1;
    }

    public boolean isYourLocationFlagSet(){
        return settings.findByType(new SettingType("YourLocation")).getFlag().getValue()
                != -1;
    }

    public boolean isShowReminderFlagSet(){
        return settings.findByType(new SettingType("ShowReminder")).getFlag().getValue()
                != -1;
    }

    public String describeFlag(SettingFlag flag){
        return SettingFlag.getDescription(context, flag);
    }

    /**
     * Each permission check either restores defaults (granted) or adds flag 1 (not granted); the
     * private helpers change only the in-memory list, so the single saveSettings at the end
     * persists all three groups.
     */
    public void applyPermissionSettings(){
        if(PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)){
            setCallDefaults();
        } else {
            revokeCallFlags();
        }

        if(PermissionUtil.hasPermission(context, Manifest.permission.WRITE_CONTACTS)){
            setContactsDefaults();
        }else {
           setContactsFlags();
        }

        if(PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)){
            setYourLocationDefaults();
        }else {
            setYourLocationFlags();
        }

        saveSettings();
    }


    /**
     * Each setter saves by itself, so this writes the list four times; the same holds for
     * disableCallSettings.
     */
    public void enableCallSettings() {
        setMissedCalls(true);
        setCompletedCalls(true);
        setDismissedCalls(true);
        setUnknownCalls(true);
    }

    public void disableCallSettings() {
        setMissedCalls(false);
        setCompletedCalls(false);
        setDismissedCalls(false);
        setUnknownCalls(false);
    }


    /**
     * For each call type, flag 1 is removed (setSettingFlag removes rather than sets) and then -1
     * is added, which through SettingModel.addFlags also recomputes enabled.
     */
    private void setCallDefaults(){
        setSettingFlag(new SettingType("MissedCalls"),
                new SettingFlag(1));
        setSettingFlag(new SettingType("CompletedCalls"),
                new SettingFlag(1));
        setSettingFlag(new SettingType("DismissedCalls"),
                new SettingFlag(1));
        setSettingFlag(new SettingType("UnknownCalls"),
                new SettingFlag(1));

        settings.findByType(new SettingType("MissedCalls"))
                .addFlags(new SettingFlag(-1));
        settings.findByType(new SettingType("CompletedCalls"))
                .addFlags(new SettingFlag(-1));
        settings.findByType(new SettingType("DismissedCalls"))
                .addFlags(new SettingFlag(-1));
        settings.findByType(new SettingType("UnknownCalls"))
                .addFlags(new SettingFlag(-1));
    }

    /**
     * Adds flag 1 to each call type; addFlags then recomputes enabled from the list's current
     * flag.
     */
    private void revokeCallFlags(){
        settings.findByType(new SettingType("MissedCalls"))
                .addFlags(new SettingFlag(1));
        settings.findByType(new SettingType("CompletedCalls"))
                .addFlags(new SettingFlag(1));
        settings.findByType(new SettingType("DismissedCalls"))
                .addFlags(new SettingFlag(1));
        settings.findByType(new SettingType("UnknownCalls"))
                .addFlags(new SettingFlag(1));
    }

    private void setContactsDefaults(){
        setSettingFlag(new SettingType("Contacts"),
                new SettingFlag(1));

        settings.findByType(new SettingType("Contacts"))
                .addFlags(new SettingFlag(-1));
    }

    private void setContactsFlags(){
        settings.findByType(new SettingType("Contacts"))
                .addFlags(new SettingFlag(1));
    }

    private void setYourLocationDefaults(){
        setSettingFlag(new SettingType("YourLocation"),
                new SettingFlag(1));

        settings.findByType(new SettingType("YourLocation"))
                .addFlags(new SettingFlag(-1));
    }

    private void setYourLocationFlags(){
        settings.findByType(new SettingType("YourLocation"))
                .addFlags(new SettingFlag(1));
    }


    /**
     * Removes the given flag from the type's flag list without saving and without recomputing
     * enabled, unlike addFlags.
     */
    public void setSettingFlag(SettingType type, SettingFlag flag){
        settings.findByType(type).getFlagList().removeFlag(flag);
    }

    public void addFlags(SettingType type, SettingFlag... flags){
        settings.findByType(type).addFlags(flags);
    }


    public void resetStore(){
        settings.resetStore();
    }

    public void clearSettings() {
        settings.clearSettings();
    }

    public void saveSettings() {
        SettingsList.save(context, settings);
    }

    /**
     * Nine entries, all on and enabled with flag -1 except DarkMode, which starts off and not
     * enabled.
     */
    private void addDefaultSettings() {
        settings.add(new SettingModel(new SettingType("MissedCalls"), true,
                new SettingFlag(-1), true));
        settings.add(new SettingModel(new SettingType("CompletedCalls"), true,
                new SettingFlag(-1), true));
        settings.add(new SettingModel(new SettingType("DismissedCalls"), true,
                new SettingFlag(-1), true));
        settings.add(new SettingModel(new SettingType("UnknownCalls"), true,
                new SettingFlag(-1), true));
        settings.add(new SettingModel(new SettingType("Contacts"), true,
                new SettingFlag(-1), true));
        settings.add(new SettingModel(new SettingType("YourLocation"), true,
                new SettingFlag(-1), true));
        settings.add(new SettingModel(new SettingType("ShowReminder"), true,
                new SettingFlag(-1), true));
        settings.add(new SettingModel(new SettingType("tutorials"), true,
                new SettingFlag(-1), true));
        settings.add(new SettingModel(new SettingType("DarkMode"), false,
                new SettingFlag(-1), false));

        saveSettings();
    }


    /**
     * True only when all four call types are on; isAnyOff is its exact negation, and areAllOn also
     * requires Contacts.
     */
    public boolean areCallSettingsOn (){
        return isDismissedCallsOn() &&
                isMissedCallsOn() &&
                isCompletedCallsOn() &&
                isUnknownCallsOn();
    }

    public boolean isAnyOff() {
        return !isDismissedCallsOn() ||
                !isMissedCallsOn() ||
                !isCompletedCallsOn() ||
                !isUnknownCallsOn();
    }

    public boolean areAllOn(){
        return  isDismissedCallsOn() &&
                isContactsOn() && isMissedCallsOn() && isCompletedCallsOn() && isUnknownCallsOn();
    }

    /**
     * A type missing from the list counts as on; this holds for every is...On method, DarkMode
     * included, although its stored default is off.
     */
    public boolean isCompletedCallsOn(){
        SettingModel model = settings.findByType(new SettingType("CompletedCalls"));
        return (model == null ? true : model.isState());
    }
    public boolean isDismissedCallsOn(){
        SettingModel model = settings.findByType(new SettingType("DismissedCalls"));
        return (model == null ? true : model.isState());
    }
    public boolean isYourLocationOn(){
        SettingModel model = settings.findByType(new SettingType("YourLocation"));
        return (model == null ? true : model.isState());
    }
    public boolean isMissedCallsOn(){
        SettingModel model = settings.findByType(new SettingType("MissedCalls"));
        return (model == null ? true : model.isState());
    }

    public boolean isContactsOn(){
        SettingModel model = settings.findByType(new SettingType("Contacts"));
        return (model == null ? true : model.isState());
    }

    public boolean isUnknownCallsOn(){
        SettingModel model = settings.findByType(new SettingType("UnknownCalls"));
        return (model == null ? true : model.isState());
    }

    public boolean isShowReminderOn() {
        SettingModel model = settings.findByType(new SettingType("ShowReminder"));
        return (model == null ? true : model.isState());
    }

    public boolean isDarkModeOn(){
        SettingModel model = settings.findByType(new SettingType("DarkMode"));
        return (model == null ? true : model.isState());
    }
    public boolean isTutorialsOn(){
        SettingModel model = settings.findByType(new SettingType("tutorials"));
        return (model == null ? true : model.isState());
    }

    /**
     * Reads the enabled marker, not the state, and expects a Contacts entry to exist.
     */
    public boolean isContactsEnabled(){
        return settings.findByType(new SettingType("Contacts")).isEnabled();
    }


    // Flags
    public SettingFlag getMissedCallsFlag() {
        return settings.findByType(new SettingType("MissedCalls")).getFlag();
    }

    public SettingFlag getDismissedCallsFlag() {
        return settings.findByType(new SettingType("DismissedCalls")).getFlag();
    }

    public SettingFlag getCompletedCallsFlag() {
        return settings.findByType(new SettingType("CompletedCalls")).getFlag();
    }

    public SettingFlag getUnknownCallsFlag() {
        return settings.findByType(new SettingType("UnknownCalls")).getFlag();
    }

    public SettingFlag getShowReminderFlag(){
        return settings.findByType(new SettingType("ShowReminder")).getFlag();
    }

    public SettingFlag getContactsFlag(){
        return settings.findByType(new SettingType("Contacts")).getFlag();
    }

    public SettingFlag getYourLocationFlag(){
        return settings.findByType(new SettingType("YourLocation")).getFlag();
    }



    //Changers
    public void setMissedCalls(boolean missedCalls) {
        // A missing type is skipped, but the list is still saved; the other setters below follow
        // the same pattern.
        SettingModel model = settings.findByType(new SettingType("MissedCalls"));
        if (model != null) {
            model.setState(missedCalls);
        }
        saveSettings();
    }

    public void setShowReminder(boolean showReminder) {
        SettingModel model = settings.findByType(new SettingType("ShowReminder"));
        if (model != null) {
            model.setState(showReminder);
        }
        saveSettings();
    }

    public void setDismissedCalls(boolean dismissedCalls) {
        SettingModel model = settings.findByType(new SettingType("DismissedCalls"));
        if (model != null) {
            model.setState(dismissedCalls);
        }
        saveSettings();
    }

    public void setCompletedCalls(boolean completedCalls) {
        SettingModel model = settings.findByType(new SettingType("CompletedCalls"));
        if (model != null) {
            model.setState(completedCalls);
        }
        saveSettings();
    }

    public void setUnknownCalls(boolean unknownCalls) {
        SettingModel model = settings.findByType(new SettingType("UnknownCalls"));
        if (model != null) {
            model.setState(unknownCalls);
        }
        saveSettings();
    }

    public void setTutorials(boolean tutorials) {
        SettingModel model = settings.findByType(new SettingType("tutorials"));
        if (model != null) {
            model.setState(tutorials);
        }
        saveSettings();
    }

    public void setContacts(boolean contacts) {
        SettingModel model = settings.findByType(
                new SettingType("Contacts"));
        if (model != null) {
            model.setState(contacts);
        }
        saveSettings();
    }
    public void setYourLocation(boolean location) {
        SettingModel model = settings.findByType(new SettingType("YourLocation"));
        if (model != null) {
            model.setState(location);
        }
        saveSettings();
    }

    public void setDarkMode(boolean darkMode) {
        SettingModel model = settings.findByType(new SettingType("DarkMode"));
        if (model != null) {
            model.setState(darkMode);
        }
        saveSettings();
    }


    /**
     * True when at least one call type is off and its current flag has value 4.
     */
    public boolean hasAnyFlagDenied() {
        return (!isDismissedCallsOn() &&
                getDismissedCallsFlag().getValue() == 4) ||
                (!isMissedCallsOn() &&
                        getMissedCallsFlag().getValue() == 4) ||
                (!isCompletedCallsOn() &&
                        getCompletedCallsFlag().getValue() == 4) ||
                (!isUnknownCallsOn() &&
                        getUnknownCallsFlag().getValue() == 4);
    }

    /**
     * False when all four call flags have value 4; otherwise true if any call type is on. The
     * single | evaluates all four checks but gives the same result as ||.
     */
    public boolean hasAnyFlagChanged() {
        if (getMissedCallsFlag().getValue() == 4
                && getCompletedCallsFlag().getValue() == 4
                && getDismissedCallsFlag().getValue() == 4
                && getUnknownCallsFlag().getValue() == 4) {
            return false;
        }
        return isMissedCallsOn() | isCompletedCallsOn() | isDismissedCallsOn() | isUnknownCallsOn();
    }

    @Override
    public String toString() {
        return "\nSettingsHandler {\n  " + settings.toString() + "\n}";
    }
}
