/*
 * Checks that Utilitats' Base64 serialization helpers round-trip a protocol command, and that they
 * refuse to read back a serialized object of a class from outside the protocol.
 */
package cat.tactictic.terrats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import protocol.comandes.Login;

@RunWith(RobolectricTestRunner.class)
public class UtilitatsTest {

    @Test
    public void laFormaSerialitzadaNomesAdmetClassesDelProtocol() throws Exception {
        Login login = new Login();
        login.setNomUsuari("anna");
        // The cast succeeds only if decoding yields a Login again, and the matching name shows
        // that its field survived the trip.
        assertEquals("anna", ((Login) Utilitats.base64aObjecte(Utilitats.objecteABase64(login))).getNomUsuari());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream sortida = new ObjectOutputStream(bytes)) {
            // A standard-library key object goes through a plain ObjectOutputStream and Base64,
            // giving a well-formed stream whose only oddity is its class, so reading it must fail
            // with InvalidClassException.
            sortida.writeObject(new SecretKeySpec(new byte[16], "AES"));
        }
        String estranya = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        assertThrows(InvalidClassException.class, () -> Utilitats.base64aObjecte(estranya));
    }
}
