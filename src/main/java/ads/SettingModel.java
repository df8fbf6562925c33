/*
 * Holds one user setting: a type, an on/off state, a flag list and an enabled marker, and converts
 * it to and from a JSONObject for storage. addFlags ties enabled to the list's current flag, while
 * setEnabled and fromJson set it directly. Each JSON key is written and read in its own try block,
 * so one unreadable key is logged and skipped without losing the others.
 */
package ads;

import com.calldorado.ui.settings.data_models.SettingFlag;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModel implements Serializable {

    private static final String TAG = SettingModel.class.getSimpleName();

    private SettingType type;
    private boolean state;
    private FlagList flagList;
    private boolean enabled;

    public SettingModel(SettingType type,
                        boolean state, SettingFlag flag, boolean enabled) {
        this.flagList = new FlagList();
        this.type = type;
        this.state = state;
        this.flagList.addFlag(flag);
        this.enabled = enabled;
    }

    /**
     * Used by fromJson; type stays null and state and enabled stay false until the JSON fills
     * them.
     */
    public SettingModel() {
        this.flagList = new FlagList();
    }

    public SettingFlag getFlag() {
        return flagList.getCurrentFlag();
    }

    /**
     * enabled ends up true only when the flag the list reports as current after the add has value
     * -1, whatever flags were passed in.
     */
    public void addFlags(SettingFlag... flags) {
        flagList.addFlags(flags);
        this.enabled = flagList.getCurrentFlag().getValue() == -1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FlagList getFlagList() {
        return flagList;
    }

    private void setFlagList(FlagList flags) {
        this.flagList = flags;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("typeObj", this.type.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("state", this.state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("flagList", this.flagList.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("enabled", this.enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdLog.debug(TAG, jsonObject.toString());
        return jsonObject;
    }

    /**
     * A key that is missing or unreadable leaves the no-argument constructor's value: null type,
     * false state, a fresh FlagList and false enabled.
     */
    public static SettingModel fromJson(JSONObject jsonObject) {
        SettingModel model = new SettingModel();
        try {
            model.setType(
                    SettingType.fromJson(jsonObject.getJSONObject("typeObj")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            model.setState(jsonObject.getBoolean("state"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            model.setFlagList(
                    FlagList.fromJson(jsonObject.getJSONArray("flagList")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            model.setEnabled(jsonObject.getBoolean("enabled"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AdLog.debug(TAG, model.toString());
        return model;

    }

    public SettingType getType() {
        return type;
    }

    public void setType(SettingType type) {
        this.type = type;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // The type part is left out when type is null, as for a model read by fromJson without a
        // typeObj key.
        final StringBuilder sb = new StringBuilder();
        sb.append("SettingModel{");
        if (type != null) {
            sb.append("type=");
            sb.append(type.toString());
            sb.append(", ");
        }
        sb.append("state=").append(state);
        sb.append(", ").append(flagList.toString());
        sb.append(", ").append("enabled=").append(enabled);
        sb.append('}');
        return sb.toString();
    }
}
