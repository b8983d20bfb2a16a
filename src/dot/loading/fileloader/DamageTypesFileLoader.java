/*
 * Reads damage type definitions and registers each in DamageTypeBank under its XML key. An
 * optional colour is parsed by GraphicsUtility.readColor. Each optional stat name (minimum,
 * maximum, resisted-by, penetration, penetration resist, immunity, flat resist) is resolved
 * through StatModifierTypes, so those stat types have to exist before this runs. Absent fields
 * keep the DamageType defaults.
 */
package dot.loading.fileloader;

import dot.data.StatModifierTypes;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.data.debug.GameSettings;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.damagetypes.DamageTypeXml;
import dot.loading.xml.damagetypes.DamageTypesXml;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;

public class DamageTypesFileLoader implements IFileLoader {

    /**
     * Null when built with the no-argument constructor.
     */
    private String file;

    public DamageTypesFileLoader(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public DamageTypesFileLoader() {
    }

    public void load() {
        DamageTypesXml data = null;

        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + file, DamageTypesXml.class);
        } else {
            data = CacheLoadUtil.<DamageTypesXml>loadXmlFile(file, DamageTypesXml.class);
        }

        loadDamageTypes(data);
    }

    public void load(DamageTypesXml damageTypesXml) {
        loadDamageTypes(damageTypesXml);
    }

    private void loadDamageTypes(DamageTypesXml damageTypesXml) {
        // A null document loads nothing instead of failing at the loop.
        if (damageTypesXml == null) {
            return;
        }

        for (DamageTypeXml damageTypeXml : damageTypesXml.damageTypes) {
            DamageType damageType = new DamageType();

            // The key is used as written in the XML, with no whitespace stripping.
            damageType.key = damageTypeXml.key;

            // Each optional field is converted only when present, so a missing attribute never
            // reaches readColor or StatModifierTypes.get.
            if (damageTypeXml.hitSplashColor != null) {
                damageType.hitSplashColor = GraphicsUtility.readColor(damageTypeXml.hitSplashColor);
            }

            if (damageTypeXml.minimumStat != null) {
                damageType.minimumStat = StatModifierTypes.instance.get(damageTypeXml.minimumStat);
            }

            if (damageTypeXml.maximumStat != null) {
                damageType.maximumStat = StatModifierTypes.instance.get(damageTypeXml.maximumStat);
            }

            if (damageTypeXml.resistedBy != null) {
                damageType.resistedBy = StatModifierTypes.instance.get(damageTypeXml.resistedBy);
            }

            if (damageTypeXml.penetrationStat != null) {
                damageType.penetrationStat = StatModifierTypes.instance.get(damageTypeXml.penetrationStat);
            }

            if (damageTypeXml.penetrationResistStat != null) {
                damageType.penetrationResistStat = StatModifierTypes.instance.get(damageTypeXml.penetrationResistStat);
            }

            if (damageTypeXml.immuneStat != null) {
                damageType.immuneStat = StatModifierTypes.instance.get(damageTypeXml.immuneStat);
            }

            if (damageTypeXml.resistedByFlat != null) {
                damageType.resistedByFlat = StatModifierTypes.instance.get(damageTypeXml.resistedByFlat);
            }

            // Registration happens after all fields are set.
            DamageTypeBank.instance.put(damageType.key, damageType);
        }
    }

}
