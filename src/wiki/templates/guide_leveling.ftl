<#import "_layout.ftl" as l>
<@l.page>
<p>Skills rise by use: fighting with a weapon trains its weapon mastery, and crafting a recipe trains the recipe's skill. Each new skill level gives one Focus Point for that skill, spent on its abilities and recipes (F2 for skills, F1 for weapon masteries).</p>
<p>Your character level is Wisdom. Slaying monsters you see die gives wisdom (more for tougher ones, half for structures), and so do other deeds. Each Wisdom level gives a skill point.</p>
<p>Skill points are spent on the level-up screen after you sleep and dream: one point unlocks a new skill, and each further point invests in a skill and raises it one level.</p>
<p>A skill cannot rise above three times its investment plus your Wisdom level (at most 100). Weapon masteries have no such cap.</p>
</@l.page>
