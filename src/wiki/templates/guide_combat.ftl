<#import "_layout.ftl" as l>
<@l.page>
<p>Moving into a monster attacks it, and clicking a monster walks to it and attacks once it is in your weapon's range. Z attacks a target in range (you choose when there are several), X attacks the nearest one.</p>
<ul>
<li>The keys 1 to 0 use the abilities on your ability bar; P opens the ability picker.</li>
<li>R swaps to your other weapon set. Bows need arrows and crossbows bolts; a crossbow shoots only when it is loaded.</li>
<li>Your weapon's damage, attack speed and range are on its tooltip. Armour and shields give protection.</li>
<li>Q drinks a potion, F eats, M uses medicine: bandages stop bleeding.</li>
</ul>
<p>Townsfolk and guards are at peace with you; wildlife, the undead, bandits, gremlins and most other creatures are hostile. A slain monster leaves its bones and its loot.</p>
</@l.page>
