<#import "_layout.ftl" as l>
<@l.page>
<p>Pages this wiki does not have yet:</p>
<ul>
<li>Quests and the people who give them.</li>
<li>Towns, shops and the factions of the world map.</li>
<li>Dungeons and their floors.</li>
<li>Recipes by crafting station.</li>
</ul>
</@l.page>
