<#import "_layout.ftl" as l>
<@l.page>
<p>New Game opens character creation: choose a class (Knight, Warrior, Rogue, Ranger, Traveller, Brawler, Chef, Druid, Commoner, Pyromancer or Fulminar). Each class starts with its own weapon, armour and supplies, a major skill and an ability. The game then begins on the first floor of the starter temple.</p>
<p>The game is turn based: the monsters act after each of your moves.</p>
<ul>
<li>Move with the number pad (8 directions), or click a tile to walk there. Space or number pad 5 passes a turn.</li>
<li>W, A, S, D or the arrow keys move the view; = and - zoom.</li>
<li>G picks up items, E interacts with what is next to you, C opens or closes doors, T talks.</li>
<li>I opens the inventory, F4 the character, F2 the skills, F1 the weapon masteries, F3 the stats, F6 magic, J the quests and U the reputation. H shows the help, Escape goes back.</li>
<li>B escapes from a dungeon. F5 saves, F9 loads the quick save.</li>
</ul>
<p>All keys can be changed in the options.</p>
</@l.page>
