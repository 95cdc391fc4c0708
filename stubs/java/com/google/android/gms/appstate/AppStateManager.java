package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Google Play services' cloud app-state slots, kept in memory per player and key.
 * Each write makes a new version. A client that writes over a version it has not seen (another
 * device wrote since it last wrote or loaded) leaves the slot as it is, and its next load answers
 * a conflict holding its own data, and keeps conflicting until it resolves the slot; otherwise a
 * load answers the slot's data, or a loaded result without data for an empty slot.
 */
public class AppStateManager
{
    public static class StateLoadedResult
    {
        private final byte[] localData;

        StateLoadedResult(byte[] localData)
        {
            this.localData = localData;
        }

        public byte[] getLocalData()
        {
            return localData;
        }
    }

    public static class StateConflictResult
    {
        private final byte[] localData;
        private final String resolvedVersion;

        StateConflictResult(byte[] localData, String resolvedVersion)
        {
            this.localData = localData;
            this.resolvedVersion = resolvedVersion;
        }

        public byte[] getLocalData()
        {
            return localData;
        }

        public String getResolvedVersion()
        {
            return resolvedVersion;
        }
    }

    public static class StateResult
    {
        private final StateLoadedResult loaded;
        private final StateConflictResult conflict;

        StateResult(StateLoadedResult loaded, StateConflictResult conflict)
        {
            this.loaded = loaded;
            this.conflict = conflict;
        }

        public StateConflictResult getConflictResult()
        {
            return conflict;
        }

        public StateLoadedResult getLoadedResult()
        {
            return loaded;
        }
    }

    private static class Slot
    {
        final byte[] data;
        final int version;

        Slot(byte[] data, int version)
        {
            this.data = data;
            this.version = version;
        }
    }

    private static final Map<String, Slot> slots = new HashMap<String, Slot>();
    private static final Map<GoogleApiClient, Map<String, Integer>> seenVersions = new WeakHashMap<GoogleApiClient, Map<String, Integer>>();
    private static final Map<GoogleApiClient, Map<String, byte[]>> conflicts = new WeakHashMap<GoogleApiClient, Map<String, byte[]>>();

    private static <V> Map<String, V> of(Map<GoogleApiClient, Map<String, V>> map, GoogleApiClient client)
    {
        if (!map.containsKey(client))
            map.put(client, new HashMap<String, V>());
        return map.get(client);
    }

    public static synchronized void update(GoogleApiClient client, int stateKey, byte[] data)
    {
        String key = client.getAccountName() + "/" + stateKey;
        Slot slot = slots.get(key);
        Integer seen = of(seenVersions, client).get(key);
        if (slot != null && (seen == null || seen < slot.version))
        {
            of(conflicts, client).put(key, data.clone());
            return;
        }
        int version = slot == null ? 1 : slot.version + 1;
        slots.put(key, new Slot(data.clone(), version));
        of(seenVersions, client).put(key, version);
    }

    public static synchronized PendingResult<StateResult> load(GoogleApiClient client, int stateKey)
    {
        String key = client.getAccountName() + "/" + stateKey;
        Slot slot = slots.get(key);
        byte[] conflicting = of(conflicts, client).remove(key);
        if (conflicting != null)
            return new PendingResult<StateResult>(new StateResult(null, new StateConflictResult(conflicting, String.valueOf(slot.version))));
        if (slot == null)
            return new PendingResult<StateResult>(new StateResult(new StateLoadedResult(null), null));
        of(seenVersions, client).put(key, slot.version);
        return new PendingResult<StateResult>(new StateResult(new StateLoadedResult(slot.data.clone()), null));
    }

    /**
     * Writes the resolved data over the version the conflict named; a slot written since then
     * stays, and the client's next load answers a conflict again.
     */
    public static synchronized PendingResult<StateResult> resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] resolvedData)
    {
        String key = client.getAccountName() + "/" + stateKey;
        Slot slot = slots.get(key);
        if (!String.valueOf(slot.version).equals(resolvedVersion))
        {
            of(conflicts, client).put(key, resolvedData.clone());
            return new PendingResult<StateResult>(new StateResult(null, new StateConflictResult(resolvedData.clone(), String.valueOf(slot.version))));
        }
        slots.put(key, new Slot(resolvedData.clone(), slot.version + 1));
        of(seenVersions, client).put(key, slot.version + 1);
        return new PendingResult<StateResult>(new StateResult(new StateLoadedResult(resolvedData.clone()), null));
    }
}
