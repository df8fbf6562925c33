/*
 * Sugar ORM record for the contact_settings table holding per-number flags: always ring, always
 * record, blocked and whitelisted. ContactSettingsTask looks a row up by exact match on
 * phone_number and copies the record, blocked and whitelist flags into a row view state.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dbmodel;

import com.orm.SugarRecord;

import com.orm.dsl.Column;
import com.orm.dsl.NotNull;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

@Table(name = "contact_settings")
public class ContactSettings extends SugarRecord {

    /**
     * Unique, so at most one settings row exists per stored number string; numbers written in
     * different formats count as different rows.
     */
    @NotNull
    @Column(name = "phone_number")
    @Unique
    public String phoneNumber;

    @NotNull
    @Column(name = "always_ring")
    public boolean alwaysRing;

    @NotNull
    @Column(name = "always_record_call")
    public boolean alwaysRecordCall;

    @NotNull
    @Column(name = "blocked")
    public boolean blocked;

    @NotNull
    @Column(name = "in_whitelist")
    public boolean inWhitelist;


    /**
     * Sugar ORM needs a no-argument constructor; every field gets a non-null default so the
     * NotNull columns can be saved as is, with all flags false.
     */
    public ContactSettings() {
        this.phoneNumber = "";
        this.alwaysRing = false;
        this.alwaysRecordCall = false;
        this.blocked = false;
        this.inWhitelist = false;
    }

    /**
     * Values are stored as given; the phone number is not normalised or checked for null here.
     */
    public ContactSettings(String phoneNumber, boolean alwaysRing, boolean alwaysRecordCall,
                           boolean blocked, boolean inWhitelist) {
        this.phoneNumber = phoneNumber;
        this.alwaysRing = alwaysRing;
        this.alwaysRecordCall = alwaysRecordCall;
        this.blocked = blocked;
        this.inWhitelist = inWhitelist;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isAlwaysRecordCall() {
        return alwaysRecordCall;
    }

    public boolean isAlwaysRing() {
        return alwaysRing;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isInWhitelist() {
        return inWhitelist;
    }

    public void setAlwaysRecordCall(boolean alwaysRecordCall) {
        this.alwaysRecordCall = alwaysRecordCall;
    }

    public void setAlwaysRing(boolean alwaysRing) {
        this.alwaysRing = alwaysRing;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setInWhitelist(boolean inWhitelist) {
        this.inWhitelist = inWhitelist;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
