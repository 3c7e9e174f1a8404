/*
 * Carries one encrypted request: Base64 ciphertext plus the RSA-wrapped AES key and IV, all
 * Gson-exposed public strings.
 */
package gr.welrelin.evotion.security;

import com.google.gson.annotations.Expose;

public class EncryptedRequest {

    @Expose
    public String data;

    @Expose
    public String key;

    @Expose
    public String IV;

    public EncryptedRequest(String data, String key, String IV) {
        this.data = data;
        this.key = key;
        this.IV = IV;
    }
}
