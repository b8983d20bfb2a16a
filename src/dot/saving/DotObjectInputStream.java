/*
 * Deserializes saved game data while swapping the classes named in the stream for the local
 * classes that replace them. The static initializer fills one shared table once, keyed by a stored
 * class name plus serialVersionUID, with an ordered list of candidate local classes, each
 * optionally limited to an interval of save versions. For every class descriptor read,
 * readClassDescriptor asks getLocalClass for a class. That method takes the first candidate valid
 * for the version given to the constructor, or else loads the stored name. When the local class's
 * name or UID differs, its descriptor is returned instead and the re-route is logged.
 */
package dot.saving;

import dot.GameVersionValue;
import dot.Logger;
import dot.data.abilities.AbilityData;
import dot.data.debug.GameSettings;
import dot.data.requirements.AbilityUnlockedRequirement;

import dalrovel.Interval;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import modules.quests.fixed.artifacts.ArtifactQuestOffer;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage1_AskAroundTown;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage2_VisitSagohai;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage3_SlayTheCellarMonster;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage4_ReturnToSagohai;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage5_FindSagohaisStaff;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage6_WhatsNext;
import modules.quests.fixed.artifacts_v0516.ArtifactQuestStage1;
import modules.quests.fixed.artifacts_v0516.ArtifactQuestStage1Dialog;
import modules.quests.fixed.artifacts_v0516.ArtifactQuestStage2;
import modules.quests.fixed.artifacts_v0516.ArtifactQuestStage2Dialog;
import modules.quests.fixed.artifacts_v0516.ArtifactQuestStage3;
import modules.quests.fixed.artifacts_v0516.ArtifactQuestStage3Dialog;

// Object input stream that re-routes stored class identities (name + serial id) to the local classes that replace them.
class DotObjectInputStream extends ObjectInputStream {

    /**
     * Parsed version of the save being read, or null when the constructor got null; getLocalClass
     * compares it against each mapping's version interval.
     */
    public final GameVersionValue inputVersion;


    public DotObjectInputStream(InputStream in, String inputVersion) throws IOException {
        // ObjectInputStream's constructor reads and checks the stream header here, so an empty or
        // malformed stream fails with an IOException before the version string is parsed.
        super(in);

        if (inputVersion == null) {
            this.inputVersion = null;
        }
        else {
            this.inputVersion = GameVersionValue.of(inputVersion);
        }
    }

    /**
     * Lookup key for the table; the record's generated equals and hashCode use both components, so
     * the same class name stored with a different UID is a separate key.
     */
    public record ClassSerializationIdentity(
            String className,
            long serialId
    ) {
    }

    /**
     * Each list keeps the order in which the static block registered its entries, and
     * getLocalClass stops at the first one that matches, so earlier registrations win for a shared
     * key. A null interval key means the entry applies to every save version.
     */
    private static final HashMap<ClassSerializationIdentity, ArrayList<Map.Entry<Interval<GameVersionValue>, Class<?>>>> classIdentityMap = new HashMap<>();

    static {

        // Both UIDs map to the current local AbilityData, so a stream carrying either UID resolves
        // to it. For whichever UID differs from the local one, readClassDescriptor then
        // substitutes and logs the local descriptor.
        addMapping(AbilityData.class, 530711793514008740L, 5815171860113688600L, true);
        addMapping(AbilityUnlockedRequirement.class, -3171630527308399534L, 894315511229628070L, true);

        // Both names are resolved with Class.forName, and each direction is registered only if its
        // target class loads, so this line works whichever of the two packages is present.
        addMapping("modules.flails.statusEffects.WindupStatusEffect", "modules.skills.statusEffects.WindupStatusEffect", true);

        // Interval built from from() and toOpen at the 0.5.17 beta value; mappings given it apply
        // only to saves whose version the interval contains.
        Interval<GameVersionValue> untilVersion0517 = Interval.<GameVersionValue>from().toOpen(GameVersionValue.v0_5_17_beta());

        // Keyed by the current ArtifactQuestOffer's name and UID. Saves whose version falls in the
        // interval get the v0516 class. For any other version the list has no match, and
        // Class.forName returns the current class.
        addMapping(ArtifactQuestOffer.class, modules.quests.fixed.artifacts_v0516.ArtifactQuestOffer.class, untilVersion0517);

        // These stored names are keyed with the UID of their v0516 target class, so only
        // descriptors carrying exactly that UID are redirected.
        addMapping("modules.quests.fixed.artifacts.ArtifactQuestStage1",
                ArtifactQuestStage1.class);
        addMapping("modules.quests.fixed.artifacts.ArtifactQuestStage1Dialog",
                ArtifactQuestStage1Dialog.class);
        addMapping("modules.quests.fixed.artifacts.ArtifactQuestStage2",
                ArtifactQuestStage2.class);
        addMapping("modules.quests.fixed.artifacts.ArtifactQuestStage2Dialog",
                ArtifactQuestStage2Dialog.class);
        addMapping("modules.quests.fixed.artifacts.ArtifactQuestStage3",
                ArtifactQuestStage3.class);
        addMapping("modules.quests.fixed.artifacts.ArtifactQuestStage3Dialog",
                ArtifactQuestStage3Dialog.class);


        // Same scheme for the stages package: each stored name, carrying the target's UID,
        // resolves to the renamed class.
        addMapping("modules.quests.fixed.artifacts.stages.ArtifactQuestStage1",
                ArtifactQuestStage1_AskAroundTown.class);
        addMapping("modules.quests.fixed.artifacts.stages.ArtifactQuestStage2",
                ArtifactQuestStage2_VisitSagohai.class);
        addMapping("modules.quests.fixed.artifacts.stages.ArtifactQuestStage3",
                ArtifactQuestStage3_SlayTheCellarMonster.class);
        addMapping("modules.quests.fixed.artifacts.stages.ArtifactQuestStage4",
                ArtifactQuestStage4_ReturnToSagohai.class);
        addMapping("modules.quests.fixed.artifacts.stages.ArtifactQuestStage5",
                ArtifactQuestStage5_FindSagohaisStaff.class);
        addMapping("modules.quests.fixed.artifacts.stages.ArtifactQuestStage6",
                ArtifactQuestStage6_WhatsNext.class);


    }

    /**
     * Reads the class's own declared serialVersionUID reflectively; get(null) reads it as a static
     * field and the cast unboxes it. Any failure becomes a RuntimeException, which inside the
     * static initializer surfaces as ExceptionInInitializerError and leaves the class unusable.
     */
    private static long getSerialVersionUID(Class<?> theClass) {
        try {
            Field field = theClass.getDeclaredField("serialVersionUID");
            if (!field.canAccess(null)) {
                field.setAccessible(true);
            }
            return (long) field.get(null);
        }
        catch (IllegalAccessException | NoSuchFieldException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Registers the class under serialIdFrom and, when bothWays is set, also under serialIdTo,
     * both pointing at the same local class with no version limit.
     */
    private static void addMapping(Class<?> theClass, long serialIdFrom, long serialIdTo, boolean bothWays) {
        String className = theClass.getName();

        ClassSerializationIdentity from = new ClassSerializationIdentity(className, serialIdFrom);
        // computeIfAbsent creates the list on first use, so a repeated key appends a candidate
        // instead of replacing the earlier one.
        classIdentityMap.computeIfAbsent(from, key -> new ArrayList<>()).add(new AbstractMap.SimpleEntry<>(null, theClass));

        if (bothWays) {
            ClassSerializationIdentity to = new ClassSerializationIdentity(className, serialIdTo);
            classIdentityMap.computeIfAbsent(to, key -> new ArrayList<>()).add(new AbstractMap.SimpleEntry<>(null, theClass));
        }
    }

    /**
     * Example: if only the class named by classNameTo loads, the forward key is classNameFrom with
     * that class's UID and maps to it. The reverse direction is skipped because classFrom is null.
     */
    private static void addMapping(String classNameFrom, String classNameTo, boolean bothWays) {
        Class<?> classFrom = null, classTo = null;
        ClassNotFoundException notFoundFrom = null, notFoundTo = null;

        try {
            classFrom = Class.forName(classNameFrom);
        }
        catch (ClassNotFoundException exception) {
            notFoundFrom = exception;
        }

        try {
            classTo = Class.forName(classNameTo);
        }
        catch (ClassNotFoundException exception) {
            notFoundTo = exception;
        }


        if (classTo != null) {
            // FROM -> TO mapping must exist.
            Class<?> serialIdClass = (classFrom != null ? classFrom : classTo);
            long serialIdFrom = getSerialVersionUID(serialIdClass);
            ClassSerializationIdentity from = new ClassSerializationIdentity(classNameFrom, serialIdFrom);
            classIdentityMap.computeIfAbsent(from, key -> new ArrayList<>()).add(new AbstractMap.SimpleEntry<>(null, classTo));
        }

        // Without bothWays only the forward redirect exists.
        if (!bothWays) {
            return;
        }


        if (classFrom != null) {
            // TO -> FROM mapping must exist.
            Class<?> serialIdClass = (classTo != null ? classTo : classFrom);
            long serialIdTo = getSerialVersionUID(serialIdClass);
            ClassSerializationIdentity to = new ClassSerializationIdentity(classNameTo, serialIdTo);
            classIdentityMap.computeIfAbsent(to, key -> new ArrayList<>()).add(new AbstractMap.SimpleEntry<>(null, classFrom));
        }
    }

    /**
     * Keys the stored name with the target class's current UID.
     */
    private static void addMapping(String classNameFrom, Class<?> classTo) {
        long serialId = getSerialVersionUID(classTo);
        addMapping(classNameFrom, serialId, classTo);
    }

    private static void addMapping(String classNameFrom, long serialId, Class<?> classTo) {
        ClassSerializationIdentity from = new ClassSerializationIdentity(classNameFrom, serialId);
        classIdentityMap.computeIfAbsent(from, key -> new ArrayList<>()).add(new AbstractMap.SimpleEntry<>(null, classTo));
    }

    /**
     * The key uses classFrom's current name and UID, while the entry points at classTo only within
     * versionInterval.
     */
    private static void addMapping(Class<?> classFrom, Class<?> classTo, Interval<GameVersionValue> versionInterval) {
        String classNameFrom = classFrom.getName();
        long serialIdFrom = getSerialVersionUID(classFrom);
        ClassSerializationIdentity from = new ClassSerializationIdentity(classNameFrom, serialIdFrom);
        classIdentityMap.computeIfAbsent(from, key -> new ArrayList<>()).add(new AbstractMap.SimpleEntry<>(versionInterval, classTo));
    }

    /**
     * Example: a stored ArtifactQuestOffer descriptor with the current UID from a save inside the
     * interval returns the v0516 class. Unmapped identities go straight to Class.forName, which
     * throws ClassNotFoundException when the stored name no longer exists.
     */
    public Class<?> getLocalClass(ClassSerializationIdentity identity) throws ClassNotFoundException {
        Class<?> localClass = null;

        ArrayList<Map.Entry<Interval<GameVersionValue>, Class<?>>> versionMappingList = classIdentityMap.get(identity);
        if (versionMappingList != null) {
            for (Map.Entry<Interval<GameVersionValue>, Class<?>> entry : versionMappingList) {
                Interval<GameVersionValue> versionInterval = entry.getKey();
                if (versionInterval == null || versionInterval.contains(this.inputVersion)) {
                    localClass = entry.getValue();
                    break;
                }
            }
        }

        if (localClass == null) {
            localClass = Class.forName(identity.className);
        }

        return localClass;
    }

    /**
     * Substitutes the local descriptor whenever name or UID differ. The superclass then resolves
     * the local class and reads the following field data against that class's field list, so the
     * stored field layout has to line up with it.
     */
    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass streamClassDescriptor = super.readClassDescriptor();

        String streamClassName = streamClassDescriptor.getName();
        long streamClassUID = streamClassDescriptor.getSerialVersionUID();

        ClassSerializationIdentity streamClassIdentity = new ClassSerializationIdentity(streamClassName, streamClassUID);
        Class<?> localClass = this.getLocalClass(streamClassIdentity);

        // lookup returns null for a class that is not Serializable, which the branch below
        // handles.
        ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);


        String localClassName;
        long localClassUID;

        if (localClassDescriptor != null) {
            // local class is serializable
            localClassName = localClassDescriptor.getName();
            localClassUID = localClassDescriptor.getSerialVersionUID();
        }
        else {
            // local class is not serializable; fall back to the stream descriptor
            localClassDescriptor = streamClassDescriptor;
            localClassName = streamClassName;
            localClassUID = streamClassUID;
        }

        // Objects.equals tolerates a null name on either side; a difference in name or UID alone
        // is enough to re-route.
        if (!Objects.equals(streamClassName, localClassName) || streamClassUID != localClassUID) {

            String message = String.format("""
                            DESERIALIZE RE-ROUTE
                             %1$s %2$dL ->
                             %3$s %4$dL""",
                    streamClassName, streamClassUID,
                    localClassName, localClassUID
            );

            // Logged on the "saves" channel together with GameSettings.logSaves.
            Logger.logSpecial(message, "saves", GameSettings.logSaves);

            return localClassDescriptor;
        }

        // Unchanged identities keep the stream's own descriptor, so the usual serialization checks
        // apply to them.
        return streamClassDescriptor;
    }

}
