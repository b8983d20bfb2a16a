<#import "_layout.ftl" as l>
<@l.page>
<#list [["Equipment", equipmentCategories], ["Combat", combatCategories], ["Cooking", cookingCategories], ["Materials", materialsCategories], ["Miscellaneous", miscCategories]] as g>
<h2>${g[0]}</h2>
<@l.categoryList g[1]/>
</#list>
</@l.page>
