package com.norrivex.provisioner;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in for writing an NDEF tag through the phone's NFC service, which Robolectric lacks (its
 * ShadowBasicTagTechnology connects and closes): a written message is kept by tag. The tag's size
 * and writability come from the mock tag's NDEF extras, as on a device.
 */
@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {
    public static final HashMap<Tag, NdefMessage> WRITTEN = new HashMap<>();

    @RealObject
    private Ndef ndef;

    @Implementation
    protected void writeNdefMessage(NdefMessage message) {
        WRITTEN.put(ndef.getTag(), message);
    }
}
