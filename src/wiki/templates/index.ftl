<#import "_layout.ftl" as l>
<@l.page title="Home">
<ul class="category-list">
<li><a href="items/"><img src="items/images/all_items_icon.png" alt="">Items</a></li>
<li><a href="items/weapons/"><img src="items/images/weapons_icon.png" alt="">Weapons</a></li>
<li><a href="items/armor/"><img src="items/images/armor_icon.png" alt="">Armor</a></li>
<li><a href="items/offhand/#shields"><img src="items/images/offhand_shields_icon.png" alt="">Shields</a></li>
<li><a href="monsters/"><img src="items/images/monsters_icon.png" alt="">Monsters</a></li>
<li><a href="skills/"><img src="skills/images/skills_icon.png" alt="">Skills</a></li>
<li><a href="statuseffects/">Status Effects</a></li>
<li><a href="enchantments/">Enchantments</a></li>
<li><a href="guide/">Guide</a></li>
</ul>
<p class="generated">Generated ${generatedTime}</p>
</@l.page>
