<#import "_layout.ftl" as l>
<@l.page>
<@l.itemTable items=lootItems cols=["type", "requirements", "studyReward"]/>
</@l.page>
