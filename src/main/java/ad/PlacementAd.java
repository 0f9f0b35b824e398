/*
 * Ad built from a JSON response object. The constructor keeps the first entry of the "ads" array
 * as a JSON string, along with that entry's placement_reference_id. Every createAdModel call
 * re-parses the string into a new c_2, sets the stored id on it through T and calls Q(true).
 */
package ad;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vungle.warren.model.c_2;

import java.io.Serializable;

public class PlacementAd extends AdBase implements Serializable {
    private final String placementReferenceId;
    private final String adJson;

    public PlacementAd(JsonObject adObject, String[] placements) {
        super();
        this.names = placements;
        // Only the first element of the "ads" array is used; any others are ignored.
        JsonElement body = adObject.getAsJsonArray("ads").get(0);
        this.placementReferenceId = body.getAsJsonObject().get("placement_reference_id").getAsString();
        this.adJson = body.getAsJsonObject().toString();
    }

    @Override
    public int getFormat() {
        return 2;
    }

    @Override
    public String getAdType() {
        // A fresh model is built on every call, so each call parses the stored JSON string again.
        c_2 ad = createAdModel();
        return ad.t();
    }

    public c_2 createAdModel() {
        JsonObject body = JsonParser.parseString(adJson).getAsJsonObject();
        c_2 ad = new c_2(body);
        ad.T(placementReferenceId);
        ad.Q(true);
        return ad;
    }
}
