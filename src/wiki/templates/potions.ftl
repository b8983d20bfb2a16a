<#import "_layout.ftl" as l>
<@l.page>
<@l.itemTable items=potions cols=["effects", "recipe"]/>
</@l.page>
