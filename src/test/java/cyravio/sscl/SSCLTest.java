package cyravio.sscl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigSide;

class SSCLTest {
    @Test
    void createRegistersOneConfigPerModAndFile() {
        assertThrows(IllegalArgumentException.class, () -> SSCL.create(" ", "a.toml", ConfigSide.CLIENT));
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("register_mod", "", ConfigSide.CLIENT));
        assertThrows(IllegalArgumentException.class, () -> SSCL.create("register_mod", "a.toml", null));

        Config client = SSCL.create("register_mod", "register_mod/client.toml", ConfigSide.CLIENT);
        Config server = SSCL.create("register_mod", "register_mod/server.toml", ConfigSide.SERVER);
        assertSame(client, SSCL.create("register_mod", "register_mod/client.toml", ConfigSide.CLIENT));

        assertEquals(List.of(client, server), SSCL.configsForMod("register_mod"));
        assertEquals(List.of(client, server), SSCL.configsByMod().get("register_mod"));
        assertTrue(SSCL.configs().containsAll(List.of(client, server)));
        assertEquals(List.of(), SSCL.configsForMod("unknown_mod"));
    }
}
