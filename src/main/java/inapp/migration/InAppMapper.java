/*
 * Converts INAPP_V3 and INAPP_STATS rows to InAppEvent and InAppStat and back. Every text column
 * passes through text on reading and stored on writing, while timestamps stay plain longs. The key
 * is built once per mapper. With no storage key both helpers return values unchanged, so one class
 * serves both the unencrypted and the encrypted instance. Text written under one key reads back
 * only through a mapper that derives the same key.
 */
package inapp.migration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import core.SdkInstance;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import model.InAppEvent;
import model.InAppStat;

import schema.StatsColumns;
import schema.V3Columns;

/**
 * Maps in-app rows to models and back through its own SdkInstance: where that instance has a
 * storage key, text is written encrypted (AES-GCM, the key derived from the storage key with the
 * app's package name as salt) and read back decrypted.
 */
public final class InAppMapper {
    /**
     * One shared SecureRandom supplies every IV.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private final SecretKeySpec key;

    public InAppMapper(Context context, SdkInstance sdkInstance) {
        try {
            // PBKDF2 with HMAC-SHA256, 10000 iterations and 256 bits gives an AES-256 key. The
            // same storage key and package name always give the same key, which lets rows written
            // earlier be read later.
            key = sdkInstance.storageKey == null ? null : new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(sdkInstance.storageKey.toCharArray(), context.getPackageName().getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            // A derivation failure is rethrown unchecked, so constructing a mapper never throws a
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    public final InAppEvent eventFromCursor(Cursor cursor) throws GeneralSecurityException {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // cursor's projection must hold all four columns.
        return new InAppEvent(text(cursor, V3Columns.NAME), text(cursor, V3Columns.STATUS), text(cursor, V3Columns.ATTRIBUTES), cursor.getLong(cursor.getColumnIndexOrThrow(V3Columns.TIMESTAMP)));
    }

    public final ContentValues eventValues(InAppEvent event) throws GeneralSecurityException {
        ContentValues values = new ContentValues();
        values.put(V3Columns.NAME, stored(event.name));
        values.put(V3Columns.STATUS, stored(event.status));
        values.put(V3Columns.ATTRIBUTES, stored(event.attributes));
        values.put(V3Columns.TIMESTAMP, event.timestamp);
        return values;
    }

    public final InAppStat statFromCursor(Cursor cursor) throws GeneralSecurityException {
        return new InAppStat(text(cursor, StatsColumns.NAME), cursor.getLong(cursor.getColumnIndexOrThrow(StatsColumns.TIMESTAMP)));
    }

    public final ContentValues statValues(InAppStat stat) throws GeneralSecurityException {
        ContentValues values = new ContentValues();
        values.put(StatsColumns.NAME, stored(stat.name));
        values.put(StatsColumns.TIMESTAMP, stat.timestamp);
        return values;
    }

    private String text(Cursor cursor, String column) throws GeneralSecurityException {
        // A SQL NULL reads as null and is returned as is, even when there is a key.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        if (key == null || value == null) {
            return value;
        }
        // The stored layout is Base64 of a 12-byte IV, then the ciphertext, then a 16-byte tag, so
        // a 5-byte value decodes to 33 bytes.
        byte[] data = Base64.getDecoder().decode(value);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is the first 12 bytes and the tag is 128 bits; a wrong key or altered bytes make
        // doFinal throw AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    private String stored(String value) throws GeneralSecurityException {
        if (key == null || value == null) {
            return value;
        }
        // A fresh random IV for each value, so the same text stored twice gives different strings;
        // GCM needs an IV that is never reused with one key.
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // copyOf keeps the IV at the front and grows the array; the sealed bytes then fill it from
        // index 12.
        byte[] data = Arrays.copyOf(iv, 12 + sealed.length);
        System.arraycopy(sealed, 0, data, 12, sealed.length);
        return Base64.getEncoder().encodeToString(data);
    }
}
