package gr.welrelin.evotion.security;

import android.util.Base64;

import gr.welrelin.evotion.app.App;
import gr.welrelin.evotion.app.Callback;
import gr.welrelin.evotion.app.enumeration.Message;
import gr.welrelin.evotion.entity.KeyChain;
import gr.welrelin.evotion.util.Log;
import gr.welrelin.evotion.util.Storage;
import gr.welrelin.evotion.web.EvotionRestClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/* # Encryption in Android Devices #
 *
 **** Creation of Keys
 * Device generates an asymmetric (RSA) key pair and sends its public key to the server to register.
 * Device must load the Server Public Key embedded inside App (String near the end of the file)
 *
 **** Sending Encrypted (and Signed) Data from Device
 * A fresh symmetric (AES) key and a random IV are generated for every request.
 * ServerRSA = Server RSA Public Key
 *
 * 1. data = B64(AES_Encr(Symmetric key, IV, data))
 * 2. key = B64(RSA_Encr(ServerRSA, B64(Symmetric key)))
 * 3. IV = B64(RSA_Encr(ServerRSA, B64(IV)))
 *
 * More Steps (if, and only if, request includes Signature)
 * 4. signature = B64(AES_Encr(Symmetric key, IV, SHA1WithRSA signature of data with device private key))
 * 5. deviceId = B64(AES_Encr(Symmetric key, IV, Device Id))
 */

public class Security {

    private static final String STRING_FORMAT = "UTF-8";
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static Security instance = null;

    private KeyChain keyChain = null;

    /**
     * Private Constructor
     */
    private Security() {
        Log.i("Security", "new Security instance");
        loadKeyChain();
    }

    /**
     * Returns Security Instance
     */
    public static Security getInstance() {
        if (instance == null) instance = new Security();
        return instance;
    }

    /**
     * Loads Security Key Chain (if exists, else creates new)
     */
    private void loadKeyChain() {
        List<KeyChain> keyChains = Storage.getInstance().load(KeyChain.class);
        keyChain = keyChains.size() > 0 ? keyChains.get(0) : new KeyChain();
        if (keyChain.getServerPublicKey() == null) keyChain.setServerPublicKey(getServerPublicKey());
    }

    /**
     * Checks whether or not the device is registered or not
     * @return true, if device is registered
     */
    public boolean isDeviceRegistered() {
        return (keyChain.getDevicePublicKey() != null);
    }


    /**
     * Registers device with Evotion
     */
    public void registerDevice(final String username, final String password, final Callback callback) {

        Log.i("Security", "Register device");
        Log.i("useraname: " + username);

        final KeyPair keyPair = generateAsymmetricKeys();
        final String deviceId = App.getDeviceId_2();

        if (keyPair == null)
            callback.onFailure(Message.SOMETHING_WENT_WRONG); // KeyPair generation error
        else if (deviceId == null)
            callback.onFailure(Message.READ_PHONE_STATE_PERMISSION_NOT_GRANTED); // Cannot read Device Id
        else {
            final PublicKey devicePublicKey = keyPair.getPublic();
            final PrivateKey devicePrivateKey = keyPair.getPrivate();

            EvotionRestClient.getInstance().registerDevice(username, password, deviceId, keyToString(devicePublicKey), new Callback() {
                @Override
                public void onSuccess(Object object) {
                    keyChain.setDevicePublicKey(devicePublicKey);
                    keyChain.setDevicePrivateKey(devicePrivateKey);
                    Storage.getInstance().insert(keyChain);
                    callback.onSuccess(null);
                }

                @Override
                public void onFailure(Message message) {
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * Builds a Signed - Encrypted Request, base on an unencrypted one
     * @return SignedEncryptedRequest
     */
    public SignedEncryptedRequest buildSignedEncryptedRequest(String unencrypted) {
        SignedEncryptedRequest signedEncryptedRequest = null;
        Key deviceSymmetricKey = generateSymmetricKey();
        byte[] IV = generateIV();
        String signature = sign(unencrypted);
        String deviceId = App.getDeviceId_2();
        if (deviceSymmetricKey != null && deviceId != null && keyChain.getServerPublicKey() != null && signature != null) {
            String encryptedData = encryptWithAES(unencrypted, deviceSymmetricKey, IV);
            String encryptedSignature = encryptWithAES(signature, deviceSymmetricKey, IV);
            String encryptedDeviceId = encryptWithAES(deviceId, deviceSymmetricKey, IV);
            String encryptedSymmetricKey = encryptWithRSA(keyToString(deviceSymmetricKey), keyChain.getServerPublicKey());
            String encryptedIV = encryptWithRSA(bytesToString(IV), keyChain.getServerPublicKey());
            signedEncryptedRequest = new SignedEncryptedRequest(encryptedData, encryptedSignature, encryptedDeviceId, encryptedSymmetricKey, encryptedIV);
        }
        return signedEncryptedRequest;
    }

    /**
     * Builds an Encrypted Request, base on an unencrypted one
     * @return EncryptedRequest
     */
    public EncryptedRequest buildEncryptedRequest(String unencrypted) {
        EncryptedRequest encryptedRequest = null;
        Key deviceSymmetricKey = generateSymmetricKey();
        byte[] IV = generateIV();
        if (deviceSymmetricKey != null && keyChain.getServerPublicKey() != null) {
            String encryptedData = encryptWithAES(unencrypted, deviceSymmetricKey, IV);
            String encryptedSymmetricKey = encryptWithRSA(keyToString(deviceSymmetricKey), keyChain.getServerPublicKey());
            String encryptedIV = encryptWithRSA(bytesToString(IV), keyChain.getServerPublicKey());
            encryptedRequest = new EncryptedRequest(encryptedData, encryptedSymmetricKey, encryptedIV);
        }
        return encryptedRequest;
    }

    /**
     * Creates a String signed with Device Private Key
     * @return signed String
     */
    private String sign(String unsignedString) {
        String signedString = null;
        if (keyChain.getDevicePrivateKey() != null) {
            try {
                byte[] unsignedBytes = unsignedString.getBytes(STRING_FORMAT);
                Signature sig = Signature.getInstance("SHA1WithRSA");
                sig.initSign(keyChain.getDevicePrivateKey());
                sig.update(unsignedBytes);
                byte[] signedBytes = sig.sign();
                signedString = bytesToString(signedBytes);
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        return signedString;
    }

    /**
     * Encrypts the annotated fields of the object given as argument (in place)
     * @param tClass is the class of the object
     * @param object is the object to be encrypted
     */
    public <T> T encrypt(Class<T> tClass, Object object) {

        final T encryptedObject = (T) object;

        if (object != null && !isEncrypted(tClass, encryptedObject) && keyChain.getServerPublicKey() != null) { // Proceed only if there is an object and it has not been already encrypted. Also proceed only if the server public key is available.
            for (Field field : tClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(Encrypted.class) || tClass.isAnnotationPresent(Encrypted.class)) { // Annotation can be declared at field or class level
                    if (field.getType().equals(String.class)) { // If field is String, then encrypts it with RSA
                        try {
                            String decryptedString = (String) field.get(encryptedObject);
                            String encryptedString = decryptedString == null ? null : encryptWithRSA(decryptedString, keyChain.getServerPublicKey()); // An unset String stays null
                            field.set(encryptedObject, encryptedString);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else if (field.getType().getName().startsWith("gr.welrelin.evotion")) { // If field is custom class, then recursively encrypt internal class
                        try {
                            Class classToBeEncrypted = field.getType();
                            field.set(encryptedObject, encrypt(classToBeEncrypted, field.get(encryptedObject)));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else if (field.getType().equals(List.class)) { // If field is list of custom class, then recursively encrypt objects inside list (if any)
                        try {
                            List list = (List) field.get(encryptedObject);
                            if (list != null && list.size() > 0) { // At least one element must exist
                                Class classToBeEncrypted = list.get(0).getClass(); // Extracts type of elements contained into list
                                List listOfEncryptedObjects = encrypt(classToBeEncrypted, list);
                                field.set(encryptedObject, listOfEncryptedObjects);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Mark the object as encrypted
            encrypted(tClass, encryptedObject);
        }
        return encryptedObject;
    }

    /**
     * Encrypts ach one of the elements of the list given as argument
     * @param tClass is the class of each object inside the list
     * @param decryptedList is the list containing objects to be encrypted
     * @return a list containing encrypted objects
     */
    public <T> List<T> encrypt(Class<T> tClass, List<T> decryptedList) {
        List<T> encryptedList = new ArrayList<>();
        for (T decryptedObject : decryptedList) encryptedList.add(encrypt(tClass, decryptedObject));
        return encryptedList;
    }

    /**
     * Encrypts String given as argument using RSA Algorithm
     * @param decryptedString is the unencrypted [plain] String
     * @return encrypted String
     */
    public String encryptWithRSA(String decryptedString, Key key) {
        String encryptedString = null;
        try {
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] decryptedBytes = decryptedString.getBytes(STRING_FORMAT);
            byte[] encryptedBytes = blockCipher(decryptedBytes, Cipher.ENCRYPT_MODE, cipher);
            encryptedString = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Encrypts String given as argument using AES Algorithm
     * @param decryptedString is the unencrypted [plain] String
     * @param key is the key to be used
     * @param IV is the Initialization Vector
     * @return encrypted String
     */
    public String encryptWithAES(String decryptedString, Key key, byte[] IV) {
        String encryptedString = null;
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivspec);
            byte[] decryptedBytes = decryptedString.getBytes(STRING_FORMAT);
            byte[] encryptedBytes = cipher.doFinal(decryptedBytes);
            encryptedString = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Decrypts String given as argument using RSA Algorithm
     * @return unencrypted String
     */
    public String decryptWithRSA(String encryptedString, Key key) {
        String decryptedString = null;
        try {
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encryptedBytes = Base64.decode(encryptedString, Base64.NO_WRAP);
            byte[] decryptedBytes = blockCipher(encryptedBytes, Cipher.DECRYPT_MODE, cipher);
            decryptedString = new String(decryptedBytes, STRING_FORMAT);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | UnsupportedEncodingException | BadPaddingException e) {
            e.printStackTrace();
        }
        return decryptedString;
    }

    /**
     * Decrypts String given as argument using AES Algorithm
     * @param key is the key to be used
     * @param IV is the Initialization Vector
     * @return decrypted String
     */
    public String decryptWithAES(String encryptedString, Key key, byte[] IV) {
        String decryptedString = null;
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            IvParameterSpec ivspec = new IvParameterSpec(IV);
            cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
            byte[] encryptedBytes = Base64.decode(encryptedString, Base64.NO_WRAP);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            decryptedString = new String(decryptedBytes, STRING_FORMAT);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | UnsupportedEncodingException | InvalidAlgorithmParameterException | BadPaddingException e) {
            e.printStackTrace();
        }
        return decryptedString;
    }

    /**
     * Returns the transformation of certain key (based in its algorithm)
     * @return transformation String
     */
    private String getTransformation(Key key) {
        String algorithm = key.getAlgorithm();
        String transformation;
        if (algorithm.equals("RSA")) transformation = algorithm + "/ECB/PKCS1Padding";
        else transformation = algorithm + "/CBC/PKCS5Padding";
        return transformation;
    }

    /**
     * Uses reflection to see whether or not an object is encrypted
     * @param tClass is the class of the object
     * @param object is the object to be encrypted
     * @return true, if object is encrypted, false otherwise.
     */
    private <T> boolean isEncrypted(Class<T> tClass, Object object) {
        boolean isEncrypted = false;
        try {
            isEncrypted = (Boolean) tClass.getField("encrypted").get(object);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return isEncrypted;
    }

    /**
     * Marks an object as encrypted
     * @param tClass is the class of the object
     * @param object is the object to be marked
     */
    private <T> void encrypted(Class<T> tClass, Object object) {
        try {
            tClass.getField("encrypted").setBoolean(object, true);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates Asymmetric Keys (RSA)
     */
    private KeyPair generateAsymmetricKeys() {
        KeyPair keyPair = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(1024);
            keyPair = kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return keyPair;
    }

    /**
     * Generates Symmetric Keys (AES)
     */
    public Key generateSymmetricKey() {
        Key key = null;
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128);
            key = kg.generateKey();
            Log.i("Security", "Device Symmetric Key generated");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Generates Intilization Vector (for AES Algorithm)
     */
    public byte[] generateIV() {
        byte[] iv = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Provides Server Public Key, which is stored inside App
     * @return PublicKey
     */
    private PublicKey getServerPublicKey() {
        return stringToPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDlR8JZCKrGkR+2SscnnuJyFMkUq1/YHYUS62esd7THwUksuPe1DS4bokNNUhXEMrhTEWT7n8Sdva4Qk6PTJuN5JZEEhcuYsVOwx3QXNfJoBIiJHWlIWOe09BNh6ExQmbco47yH+HLTdOG6HdkDLUjfANhQYz9nz5a0Obvy+ZHhEQIDAQAB");
    }

    /**
     * A static method for key serialization [to String]
     *
     * @return base64 String of the Key given as an argument
     */
    public static String keyToString(Key key) {
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * A static method for byte array serialization [to String]
     *
     * @return base64 String of the bytes given as an argument
     */
    public static String bytesToString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * A static method for byte array creation [from String]
     */
    public static byte[] stringToBytes(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }

    /**
     * A static method for key deserialization [from String] (assumes RSA)
     *
     * @return PublicKey Object
     */
    public static PublicKey stringToPublicKey(String base64Key) {
        byte[] decodedKey = Base64.decode(base64Key, Base64.NO_WRAP);
        PublicKey publicKey = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * A static method for key deserialization [from String] (assumes RSA)
     *
     * @return PrivateKey Object
     */
    public static PrivateKey stringToPrivateKey(String base64Key) {
        byte[] decodedKey = Base64.decode(base64Key, Base64.NO_WRAP);
        PrivateKey privateKey = null;
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(decodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return privateKey;
    }

    /**
     * A static method for key deserialization [from String] (assumes AES)
     *
     * @return Key Object
     */
    public static Key stringToSymmetricKey(String base64Key) {
        byte[] decodedKey = Base64.decode(base64Key, Base64.NO_WRAP);
        Key symmetricKey = new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");
        return symmetricKey;
    }

    /**
     * Intermediate method for cipher, where encryption is made block by block
     *
     * @return Encrypted or Decrypted bytes (depending on mode)
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    private byte[] blockCipher(byte[] bytes, int mode, Cipher cipher) throws IllegalBlockSizeException, BadPaddingException {
        byte[] toReturn = new byte[0];
        int length;
        if (mode == Cipher.ENCRYPT_MODE) length = 100;
        else length = 128;
        if (bytes.length < length) length = bytes.length;
        byte[] buffer = new byte[length];
        byte[] scrambled;
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0 && (i % length) == 0) {
                scrambled = cipher.doFinal(buffer);
                toReturn = append(toReturn, scrambled);
                int newlength = length;
                if (i + length > bytes.length) {
                    newlength = bytes.length - i;
                }
                buffer = new byte[newlength];
            }
            buffer[i % length] = bytes[i];
        }
        scrambled = cipher.doFinal(buffer);
        return append(toReturn, scrambled);
    }

    /**
     * Appends two byte arrays (similar to StringBuilder.append() method)
     *
     * @return byte array
     */
    private byte[] append(byte[] prefix, byte[] suffix) {
        byte[] toReturn = new byte[prefix.length + suffix.length];
        System.arraycopy(prefix, 0, toReturn, 0, prefix.length);
        System.arraycopy(suffix, 0, toReturn, prefix.length, suffix.length);
        return toReturn;
    }
}
