<#import "_layout.ftl" as l>
<@l.page>
<#assign i = item>
<img src="../images/${i.key}.png" alt=""> <img src="../images/${i.key}_tooltip.png" alt="">
<#if i.tagline??><p>${i.tagline}</p></#if>
<p>${i.description}</p>
<table class="item-table">
<tr><th>Type</th><td>${i.type}</td></tr>
<tr><th>Weight</th><td>${i.weight}</td></tr>
<#if i.price??><tr><th>Price</th><td>${i.price}</td></tr></#if>
<#if i.levelRequirement??><tr><th>Level</th><td>${i.levelRequirement}</td></tr></#if>
<#if i.isWeapon><tr><th>Damage</th><td>${i.minDamage}-${i.maxDamage}</td></tr><tr><th>Speed</th><td>${i.speed}</td></tr><tr><th>Range</th><td>${i.range}</td></tr></#if>
<#if i.isArmor><tr><th>Slot</th><td>${i.slot}</td></tr><tr><th>Protection</th><td>${i.protection}</td></tr></#if>
<#if i.useSpeed??><tr><th>Use speed</th><td>${i.useSpeed}</td></tr></#if>
</table>
<#if i.modifiers?has_content><ul><#list i.modifiers as m><li>${m.text}</li></#list></ul></#if>
<#if i.weaponBonuses??><h2>Weapon bonuses</h2><ul><#list i.weaponBonuses as wb><li>${wb.name}<#if wb.isMechanic>: ${wb.description}<#else>: <#list wb.modifiers as m>${m.text}<#sep>, </#list></#if></li></#list></ul></#if>
${i.effectsHtml!}
<#if bookInfo??><h2>${bookInfo.title!}</h2><p>${bookInfo.subtitle!}</p><div class="book-text">${bookInfo.formattedText!}</div></#if>
<#if i.recipe??><h2>Recipe</h2>${i.recipe}</#if>
<#if (i.usedInRecipes![])?has_content><h2>Used in</h2>${i.usedInHtml!}</#if>
<#if i.associatedEnchantments??><h2>Enchantments</h2><ul><#list i.associatedEnchantments as e><li><a href="${wikiRoot}wiki/enchantments/#${e.key}">${e.name}</a> (${e.tier})</li></#list></ul></#if>
<#if (i.relatedItems![])?has_content><h2>Related</h2><ul><#list i.relatedItems as r><li><a class="item-link" href="../../${r.category}/${r.key}/" data-tooltip="../../${r.category}/images/${r.key}_tooltip.png">${r.name}</a></li></#list></ul></#if>
<p><a href="xml/">XML</a></p>
</@l.page>
