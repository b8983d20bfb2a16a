/*
 * Loads alignments from XML into two banks, one keyed by the key string and one by the numeric id,
 * then resolves cross-references in a second pass. The first pass creates and registers every
 * AlignmentData. The second pass can then look up any alignment named in peacefulTowards
 * regardless of where it appears in the file. It sets peace flags indexed by the other alignment's
 * id and resolves attackStat.
 */
package dot.loading.fileloader;

import dot.data.StatModifierTypes;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentBankById;
import dot.data.alignment.AlignmentData;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.alignment.AlignmentXml;
import dot.loading.xml.alignment.AlignmentsXml;

import dalrovel.StringUtils;

import java.util.ArrayList;

public class AlignmentsFileLoader implements IFileLoader {

    private String file;

    public AlignmentsFileLoader(String file) {
        this.file = file;
    }

    public AlignmentsFileLoader() {

    }

    public String getFile() {
        return file;
    }

    public void load() {
        AlignmentsXml data = null;

        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + file, AlignmentsXml.class);
        } else {
            data = CacheLoadUtil.<AlignmentsXml>loadXmlFile(file, AlignmentsXml.class);
        }

        loadAlignments(data);
    }

    /**
     * Entry point for already-parsed data; it follows the same path as load().
     */
    public void load(AlignmentsXml alignmentsXml) {
        loadAlignments(alignmentsXml);
    }

    private void loadAlignments(AlignmentsXml alignmentsXml) {
        for (AlignmentXml alignmentXml : alignmentsXml.alignments) {
            loadAlignment(alignmentXml);
        }

        // This loop must run after every alignment is registered, or peacefulTowards entries
        // naming alignments defined later in the file would not be found.
        for (AlignmentXml alignmentXml : alignmentsXml.alignments) {
            AlignmentData matching = AlignmentBank.instance.get(alignmentXml.key);

            if (alignmentXml.peacefulTowards != null) {
                // The value is a comma-separated list of keys; for example, "a,b" sets
                // alignmentPeace at the ids of a and b to true. Only this alignment's array is
                // set, so peace is one-directional unless the other entry lists it too. Each
                // listed id must fall inside alignmentPeace.
                ArrayList<String> items = StringUtils.commaSplit(alignmentXml.peacefulTowards);

                for (String item : items) {
                    AlignmentData peacefulFaction = AlignmentBank.instance.get(item);

                    matching.alignmentPeace[peacefulFaction.id] = true;
                }
            }

            if (alignmentXml.attackStat != null) {
                matching.attackStat = StatModifierTypes.instance.getSafe(
                        alignmentXml.attackStat);
            }
        }
    }

    private void loadAlignment(AlignmentXml alignmentXml) {
        AlignmentData newAlignment = new AlignmentData();

        newAlignment.id = alignmentXml.id;
        newAlignment.name = alignmentXml.name;
        newAlignment.key = alignmentXml.key;

        // An absent factionId or attackMagicUsers keeps the AlignmentData default.
        if (alignmentXml.factionId != null) {
            newAlignment.factionId = alignmentXml.factionId;
        }

        if (alignmentXml.attackMagicUsers != null) {
            newAlignment.attackMagicUsers = alignmentXml.attackMagicUsers;
        }

        // The same object goes into both banks, under the key and the id taken straight from the
        // XML.
        AlignmentBank.instance.put(alignmentXml.key, newAlignment);
        AlignmentBankById.instance.put(alignmentXml.id, newAlignment);
        
    }

}
