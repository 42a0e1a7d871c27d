/*
 * Stand-in for the Bolt server's side of the network check at start (NXPToyPing): the service's
 * operator forces it for every user, as enterToy's enableForcePingLogging (outside the service's
 * fields, which /A/service sets: its networkCheckSampleRate samples the users instead).
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonObject;

public final class RoutesPing {
    /** Whether enterToy forces the network check (Boolean, default false). */
    public static final String FORCE = "ping.force";

    private RoutesPing() {
    }

    static void register(StandInServer s) {
        // the operator: plain JSON {force: true|false}; the next enterToy answers with it
        s.on("/ping/force", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            s.state.put(FORCE, call.body.has("force") && call.body.get("force").getAsBoolean());
            JsonObject answer = new JsonObject();
            answer.addProperty("enableForcePingLogging", (Boolean) s.state.get(FORCE));
            return answer;
        });
    }

    /** enterToy's result (RoutesStart hands it here): the forced check where the operator turned it on. */
    static void enterToy(StandInServer s, JsonObject result) {
        if (Boolean.TRUE.equals(s.state.get(FORCE))) {
            result.addProperty("enableForcePingLogging", true);
        }
    }
}
