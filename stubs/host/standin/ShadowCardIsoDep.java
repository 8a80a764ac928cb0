// Stand-in for the phone's NFC link to the transit card: a Robolectric shadow of IsoDep handing each APDU to the SimCard of the tag.
package standin;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * 启用：@Config(shadows = ShadowCardIsoDep.class)，或 robolectric.properties 里 shadows=standin.ShadowCardIsoDep。
 * connect/isConnected/close/setTimeout 由 ShadowBasicTagTechnology、ShadowIsoDep 处理，getTag 是真方法。
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {

    @RealObject
    private IsoDep realIsoDep;

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        SimCard card = SimCard.get(realIsoDep.getTag().getId());
        if (card == null || card.removed) {
            throw new TagLostException("Tag was lost.");
        }
        return card.transceive(data);
    }
}
