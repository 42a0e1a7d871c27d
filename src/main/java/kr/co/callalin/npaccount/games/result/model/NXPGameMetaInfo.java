/*
 * Holds one game meta record: npsn, world and character IDs, a string-to-string meta map, and
 * guid.
 */
package kr.co.callalin.npaccount.games.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.Map;

public class NXPGameMetaInfo extends NXClassInfo
{
    public String npsn;

    public String worldId;

    public String characterId;

    public Map<String,String> meta;

    public String guid;
}
