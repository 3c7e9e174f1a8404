/*
 * Extends the encrypted request with the sender's signature and device id, both also encrypted.
 */
package gr.welrelin.evotion.security;

import com.google.gson.annotations.Expose;

public class SignedEncryptedRequest extends EncryptedRequest {

    @Expose
    public String signature;

    @Expose
    public String deviceId;

    /**
     * Key and IV come last here, after signature and deviceId.
     */
    public SignedEncryptedRequest(String data, String signature, String deviceId, String key, String IV) {
        super(data, key, IV);
        this.signature = signature;
        this.deviceId = deviceId;
    }
}
