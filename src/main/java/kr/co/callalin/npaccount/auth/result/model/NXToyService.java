/*
 * A data holder of public fields on an NXClassInfo subclass, carrying string settings, int flags,
 * build and API version numbers, a float sample rate and membership data as a raw map and an
 * integer list.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;
import java.util.Map;

public class NXToyService extends NXClassInfo {
        public String clientId;
        public int linkGcidAsAuth;
        public String loginUIType;
        public String nkMemberAccessCode;
        public String title;
        /**
         * termsApiVer and policyApiVer start at 1, while every other int field stays 0 and each
         * reference field stays null unless assigned.
         */
        public int termsApiVer = 1;
        public int policyApiVer = 1;
        public int useArenaCSByRegion;
        public int useNexonOTP;
        public int useGbKrpc;
        public int useGbNpsn;
        public int useGbArena;
        public int useGbJppc;
        public int useRegionLock;
        public int useToyBanDialog;
        public int useTPA;
        public int buildVer;
        public String nxkATL;
        public float networkCheckSampleRate;
        public Map useMembershipsInfo;
        public List<Integer> useMemberships;
}
